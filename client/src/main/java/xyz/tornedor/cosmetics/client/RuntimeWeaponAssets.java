/*
 * Loads item skins at runtime and draws them with the pose stack and geometry collector. Skins
 * come from a built-in classpath skin and from model JSON files that have matching PNGs in a pack
 * folder. reload releases every texture from the last load, registers the new images as dynamic
 * textures and rebuilds the shared key-to-Weapon map. render looks a key up and applies a display
 * transform, or a centring fit in the GUI. It then emits either the model's cuboid faces or a flat
 * sprite with side strips along its opaque pixels. The selected methods turn a player's stored
 * choice into a loaded key, or null.
 */
package xyz.tornedor.cosmetics.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class RuntimeWeaponAssets {
    /**
     * Loaded skins keyed by model file name without ".json", or by the built-in key. reload fills
     * it; has and render read it.
     */
    private static final Map<String, Weapon> WEAPONS = new HashMap<>();
    /**
     * Every texture id this class registered with the texture manager, kept so clear can release
     * them all.
     */
    private static final Set<Identifier> REGISTERED = new HashSet<>();

    private RuntimeWeaponAssets() {
    }

    public static boolean has(String key) {
        return key != null && WEAPONS.containsKey(key);
    }

    /**
     * Reads the per-player weapon skin map first. Only for the local player, a missing or empty
     * entry falls back to the snapshot's selectedWeaponSkin. A key that is not currently loaded
     * yields null.
     */
    public static String selected(Player player) {
        String selected = AmiCosmeticsClient.weaponSkins.get(player.getUUID());
        if ((selected == null || selected.isEmpty()) && player == Minecraft.getInstance().player && AmiCosmeticsClient.snapshot.has("selectedWeaponSkin")) {
            selected = AmiCosmeticsClient.snapshot.get("selectedWeaponSkin").getAsString();
        }
        return has(selected) ? selected : null;
    }

    /**
     * Picks the slot object by player. For the local player, selectedItemSkins from the snapshot
     * is used whenever present, and titles are then not consulted. For anyone else, the itemSkins
     * object of their titles entry is used. The slot is looked up under type.name().
     */
    public static String selected(Player player, ItemStack stack) {
        ItemSkinType type = ItemSkinType.of(stack);
        if (type == null) {
            return null;
        }
        JsonObject slots = null;
        if (player == Minecraft.getInstance().player && AmiCosmeticsClient.snapshot.has("selectedItemSkins")) {
            slots = AmiCosmeticsClient.snapshot.getAsJsonObject("selectedItemSkins");
        } else {
            JsonObject entry = AmiCosmeticsClient.titles.get(player.getUUID());
            if (entry != null && entry.has("itemSkins")) {
                slots = entry.getAsJsonObject("itemSkins");
            }
        }
        // A slot present for the type gives its value. An absent slot falls back to the weapon
        // skin only for SWORD, and gives null for every other type.
        String selected = slots != null && slots.has(type.name()) ? slots.get(type.name()).getAsString()
                : type == ItemSkinType.SWORD ? selected(player) : null;
        return has(selected) ? selected : null;
    }

    /**
     * Releases textures before emptying both collections. Afterwards has() is false for every key
     * until the next reload.
     */
    public static void clear() {
        Minecraft client = Minecraft.getInstance();
        for (Identifier id : REGISTERED) {
            client.getTextureManager().release(id);
        }
        REGISTERED.clear();
        WEAPONS.clear();
    }

    /**
     * Off the client thread, reload reschedules itself with execute and returns, so the
     * collections are only rebuilt on the client thread. clear runs first, so ids such as
     * item/<key>/main from the previous load are released before the same ids are registered
     * again.
     */
    public static void reload(Path pack) {
        Minecraft client = Minecraft.getInstance();
        if (!client.isSameThread()) {
            client.execute(() -> reload(pack));
            return;
        }
        clear();
        // Skins are gathered here and merged into WEAPONS only at the end.
        Map<String, Weapon> loaded = new HashMap<>();
        // Всегда доступный встроенный скин — даже без рантайм-папки
        loadBuiltin(client, loaded, "hellish_visio");

        Path textures = pack.resolve("assets/amicosmetics/textures/item");
        Path models = pack.resolve("assets/amicosmetics/models/item");
        // With no models directory, only the built-in skin is loaded.
        if (Files.isDirectory(models)) {
            try (Stream<Path> files = Files.list(models)) {
                // Accepts only names made of 1 to 64 lowercase letters, digits or underscores
                // followed by .json; all other files are ignored.
                for (Path model : files.filter(p -> p.getFileName().toString().matches("[a-z0-9_]{1,64}\\.json")).toList()) {
                    try {
                        String name = model.getFileName().toString();
                        // Drops the 5-character ".json" suffix, so "blade.json" gives key "blade".
                        String key = name.substring(0, name.length() - 5);
                        Path mainFile = textures.resolve(key + ".png");
                        // A model with no PNG of the same name is skipped without a log line.
                        if (!Files.isRegularFile(mainFile)) {
                            continue;
                        }
                        // The JSON is parsed before any texture is loaded, so malformed JSON
                        // throws before this key registers anything.
                        Model parsed = parseModel(JsonParser.parseString(Files.readString(model)).getAsJsonObject());
                        Texture main = loadTexture(client, mainFile, key + "/main");
                        // loadTexture returns null for images outside the allowed size range, and
                        // the whole model is then skipped.
                        if (main == null) {
                            continue;
                        }

                        // Maps each texture variable of the model to a loaded texture; faces look
                        // their texture up here by variable name.
                        Map<String, Texture> perKey = new HashMap<>();
                        for (Map.Entry<String, String> reference : parsed.textureRefs().entrySet()) {
                            // Ссылка вида "ns:path/skin" → basename "skin" → skin.png;
                            // если такого файла нет, фолбэк на main.
                            String refKey = basename(reference.getValue());
                            Path extra = textures.resolve(refKey + ".png");
                            // The id includes both the variable and the basename. Key "blade",
                            // variable "layer0" and reference "ns:item/edge" give
                            // item/blade/layer0_edge. A file referenced by two variables is
                            // therefore registered twice under different ids.
                            Texture extraTex = Files.isRegularFile(extra)
                                    ? loadTexture(client, extra, key + "/" + reference.getKey() + "_" + refKey)
                                    : null;
                            perKey.put(reference.getKey(), extraTex == null ? main : extraTex);
                        }
                        loaded.put(key, new Weapon(main, perKey, parsed.elements(), parsed.transforms()));
                    } catch (Exception error) {
                        System.err.println("[AmiCosmetics] Не удалось загрузить runtime-модель " + model.getFileName() + ": " + error);
                    }
                }
            } catch (Exception error) {
                System.err.println("[AmiCosmetics] Не удалось открыть runtime-кэш моделей: " + error);
            }
        }
        WEAPONS.putAll(loaded);
        // Counts skins with cuboid elements; the rest render as flat sprites.
        long volumetric = WEAPONS.values().stream().filter(w -> !w.elements().isEmpty()).count();
        System.out.println("[AmiCosmetics] Runtime-скинов предметов: " + WEAPONS.size() + ", объёмных: " + volumetric + " " + new TreeSet<>(WEAPONS.keySet()));
    }

    /**
     * Unknown keys draw nothing. pushPose and popPose bracket all changes, so the caller's pose
     * stack is left as it was.
     */
    public static void render(PoseStack pose, SubmitNodeCollector collector, int light, String key, ItemDisplayContext context) {
        Weapon weapon = WEAPONS.get(key);
        if (weapon == null) {
            return;
        }
        // Берём трансформ из модели для контекста; если его нет — подставляем дефолт.
        Transform transform = weapon.transforms().getOrDefault(key(context), defaults(context));
        pose.pushPose();
        if (context == ItemDisplayContext.GUI) {
            // In the GUI the display transform is not used; the preview fit centres and scales the
            // model instead.
            applyPreviewTransform(pose, weapon);
        } else {
            applyTransform(pose, transform);
        }
        if (weapon.elements().isEmpty()) {
            // A model without elements is drawn as an extruded sprite from its main texture.
            renderFlat(pose, collector, light, weapon.fallback());
        } else {
            for (Element element : weapon.elements()) {
                renderElement(pose, collector, light, weapon, element);
            }
        }
        pose.popPose();
    }

    /** Центрирование и масштаб в GUI-инвентаре — универсально под любой предмет. */
    private static void applyPreviewTransform(PoseStack pose, Weapon weapon) {
        // With no elements the flat sprite already spans -0.5..0.5 around the origin, so the
        // centre stays zero and the scale stays 0.9.
        float cx = 0f, cy = 0f, cz = 0f, scale = 0.9f;
        if (!weapon.elements().isEmpty()) {
            float minX = Float.POSITIVE_INFINITY, minY = Float.POSITIVE_INFINITY, minZ = Float.POSITIVE_INFINITY;
            float maxX = Float.NEGATIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY, maxZ = Float.NEGATIVE_INFINITY;
            for (Element element : weapon.elements()) {
                minX = Math.min(minX, Math.min(element.from()[0], element.to()[0]));
                minY = Math.min(minY, Math.min(element.from()[1], element.to()[1]));
                minZ = Math.min(minZ, Math.min(element.from()[2], element.to()[2]));
                maxX = Math.max(maxX, Math.max(element.from()[0], element.to()[0]));
                maxY = Math.max(maxY, Math.max(element.from()[1], element.to()[1]));
                maxZ = Math.max(maxZ, Math.max(element.from()[2], element.to()[2]));
            }
            // The box centre is converted from 0..16 model units to the -0.5..0.5 space that
            // emitFace uses. For x from 6 to 10: (6+10)/32 - 0.5 = 0.
            cx = (minX + maxX) / 32f - 0.5f;
            cy = (minY + maxY) / 32f - 0.5f;
            cz = (minZ + maxZ) / 32f - 0.5f;
            // The largest extent is converted to blocks, and scale fits it to 0.9. An extent of 32
            // units gives size 2 and scale 0.45. The guard keeps a flat or empty box from dividing
            // by near zero.
            float size = Math.max(Math.max(maxX - minX, maxY - minY), maxZ - minZ) / 16f;
            if (size > 0.001f) {
                scale = 0.9f / size;
            }
        }
        // Pose operations act on vertices in reverse call order. The model is moved so its centre
        // is at the origin, then turned by the preview yaw, then scaled.
        float s = scale * 4f;
        pose.scale(s, s, s);
        pose.rotateDegrees(Axis.YP, ProductDetailScreen.previewYaw());
        pose.translate(-cx, -cy, -cz);
    }

    private static void renderElement(PoseStack pose, SubmitNodeCollector collector, int light, Weapon weapon, Element element) {
        pose.pushPose();
        Rotation rotation = element.rotation();
        if (rotation != null && rotation.angle() != 0f) {
            float[] origin = rotation.origin();
            // Moves to the pivot, rotates, and moves back, so the element turns about its origin
            // rather than the block centre. An angle of 0 skips this. An axis other than x, y or z
            // leaves the two translations to cancel out.
            pose.translate(origin[0] / 16f - 0.5f, origin[1] / 16f - 0.5f, origin[2] / 16f - 0.5f);
            switch (rotation.axis()) {
                case "x" -> pose.rotateDegrees(Axis.XP, rotation.angle());
                case "y" -> pose.rotateDegrees(Axis.YP, rotation.angle());
                case "z" -> pose.rotateDegrees(Axis.ZP, rotation.angle());
            }
            pose.translate(0.5f - origin[0] / 16f, 0.5f - origin[1] / 16f, 0.5f - origin[2] / 16f);
        }
        // Faces are grouped by texture so that each texture gets a single submission.
        // LinkedHashMap keeps the faces' first-seen order. A variable missing from the textures
        // map, as with every face of the built-in, uses the main texture.
        Map<Texture, List<Face>> groups = new LinkedHashMap<>();
        for (Face face : element.faces()) {
            groups.computeIfAbsent(weapon.textures().getOrDefault(face.texture(), weapon.fallback()), texture -> new ArrayList<>()).add(face);
        }
        for (Map.Entry<Texture, List<Face>> group : groups.entrySet()) {
            List<Face> faces = group.getValue();
            // The callback receives the pose and a vertex consumer and writes only this group's
            // faces of the element.
            collector.submitCustomGeometry(pose, RenderTypes.entityCutout(group.getKey().id()), (last, consumer) -> renderElementFaces(faces, element, light, last, consumer));
        }
        pose.popPose();
    }

    private static void emitFace(VertexConsumer consumer, PoseStack.Pose pose, Element element, Face face, int light) {
        // Model units 0..16 map to -0.5..0.5, so 0 becomes -0.5, 8 becomes 0 and 16 becomes 0.5.
        float x1 = element.from()[0] / 16f - 0.5f, y1 = element.from()[1] / 16f - 0.5f, z1 = element.from()[2] / 16f - 0.5f;
        float x2 = element.to()[0] / 16f - 0.5f, y2 = element.to()[1] / 16f - 0.5f, z2 = element.to()[2] / 16f - 0.5f;
        float[][] corner;
        float nx = 0f, ny = 0f, nz = 0f;
        // Each direction lists its corners in an order that pairs with the uv map below: top-left,
        // bottom-left, bottom-right, top-right. An unknown direction emits no vertices.
        switch (face.direction()) {
            case "north" -> { corner = new float[][]{{x2, y2, z1}, {x2, y1, z1}, {x1, y1, z1}, {x1, y2, z1}}; nz = -1f; }
            case "south" -> { corner = new float[][]{{x1, y2, z2}, {x1, y1, z2}, {x2, y1, z2}, {x2, y2, z2}}; nz = 1f; }
            case "west" -> { corner = new float[][]{{x1, y2, z1}, {x1, y1, z1}, {x1, y1, z2}, {x1, y2, z2}}; nx = -1f; }
            case "east" -> { corner = new float[][]{{x2, y2, z2}, {x2, y1, z2}, {x2, y1, z1}, {x2, y2, z1}}; nx = 1f; }
            case "up" -> { corner = new float[][]{{x1, y2, z1}, {x1, y2, z2}, {x2, y2, z2}, {x2, y2, z1}}; ny = 1f; }
            case "down" -> { corner = new float[][]{{x1, y1, z2}, {x1, y1, z1}, {x2, y1, z1}, {x2, y1, z2}}; ny = -1f; }
            default -> { return; }
        }
        float[] uv = face.uv();
        // The uv values are texture units of 0..16 scaled to 0..1. uv [0,0,16,16] gives the
        // corners (0,0), (0,1), (1,1), (1,0).
        float[][] map = {
                {uv[0] / 16f, uv[1] / 16f},
                {uv[0] / 16f, uv[3] / 16f},
                {uv[2] / 16f, uv[3] / 16f},
                {uv[2] / 16f, uv[1] / 16f}
        };
        // The face rotation shifts which uv corner each position takes. 90 gives offset 1, so
        // corner 0 takes map[1]. floorMod turns -90 into 3. Integer division truncates other
        // angles, so 135 acts as 90.
        int offset = Math.floorMod(face.rotation() / 90, 4);
        for (int corners = 0; corners < 4; corners++) {
            float[] position = corner[corners];
            float[] texture = map[(corners + offset) % 4];
            consumer.addVertex(pose, position[0], position[1], position[2])
                    .setColor(255, 255, 255, 255)
                    .setUv(texture[0], texture[1])
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light)
                    .setNormal(pose, nx, ny, nz);
        }
    }

    /**
     * Two quads at z = ±1/32 face opposite ways, and submitEdges closes the gap between them. All
     * of it goes through one submission with a single texture.
     */
    private static void renderFlat(PoseStack pose, SubmitNodeCollector collector, int light, Texture texture) {
        collector.submitCustomGeometry(pose, RenderTypes.entityCutout(texture.id()), (last, consumer) -> {
            float half = 0.03125f; // 1/32
            quad(consumer, last, -0.5f, -0.5f, half, 0.5f, 0.5f, false, light);
            quad(consumer, last, -0.5f, -0.5f, -half, 0.5f, 0.5f, true, light);
            submitEdges(consumer, last, texture, half, -half, light);
        });
    }

    /**
     * The back face lists the same four positions in reverse order. Each position keeps the uv it
     * has on the front, so only the facing changes.
     */
    private static void quad(VertexConsumer consumer, PoseStack.Pose last, float x1, float y1, float z, float x2, float y2, boolean backFace, int light) {
        if (!backFace) {
            vertex(consumer, last, x1, y2, z, 0f, 0f, light);
            vertex(consumer, last, x1, y1, z, 0f, 1f, light);
            vertex(consumer, last, x2, y1, z, 1f, 1f, light);
            vertex(consumer, last, x2, y2, z, 1f, 0f, light);
        } else {
            vertex(consumer, last, x2, y2, z, 1f, 0f, light);
            vertex(consumer, last, x2, y1, z, 1f, 1f, light);
            vertex(consumer, last, x1, y1, z, 0f, 1f, light);
            vertex(consumer, last, x1, y2, z, 0f, 0f, light);
        }
    }

    /**
     * The normal points along z by the sign of z: +1 for the front at +1/32, -1 for the back. A z
     * of exactly 0 gets +1.
     */
    private static void vertex(VertexConsumer consumer, PoseStack.Pose last, float x, float y, float z, float u, float v, int light) {
        consumer.addVertex(last, x, y, z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(last, 0f, 0f, z < 0f ? -1f : 1f);
    }

    /** Тонкие боковые грани по контуру непрозрачных пикселей. */
    private static void submitEdges(VertexConsumer consumer, PoseStack.Pose last, Texture texture, float front, float back, int light) {
        // For each opaque pixel, a strip is added on every edge whose neighbour is transparent or
        // lies past the image border. Column c spans x from c/width - 0.5 to (c+1)/width - 0.5,
        // and row 0 is at the top, y = 0.5. In a 16-wide image, column 3 spans -0.3125 to -0.25.
        int width = texture.width(), height = texture.height();
        boolean[] mask = texture.opaque();
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                if (!mask[row * width + col]) {
                    continue;
                }
                float left = (float) col / width - 0.5f;
                float right = (float) (col + 1) / width - 0.5f;
                float top = 0.5f - (float) row / height;
                float bottom = 0.5f - (float) (row + 1) / height;
                // The uv samples the pixel centre, so the whole strip takes that pixel's colour.
                float u = (col + 0.5f) / width, v = (row + 0.5f) / height;
                // Border tests come first, so the neighbour index is only read when it lies inside
                // the row or column.
                if (col == 0 || !mask[row * width + col - 1]) side(consumer, last, left, bottom, left, top, front, back, u, v, -1f, 0f, light);
                if (col == width - 1 || !mask[row * width + col + 1]) side(consumer, last, right, top, right, bottom, front, back, u, v, 1f, 0f, light);
                if (row == 0 || !mask[(row - 1) * width + col]) side(consumer, last, left, top, right, top, front, back, u, v, 0f, 1f, light);
                if (row == height - 1 || !mask[(row + 1) * width + col]) side(consumer, last, right, bottom, left, bottom, front, back, u, v, 0f, -1f, light);
            }
        }
    }

    /**
     * Spans the front-to-back depth between two points on the sprite's outline, with a normal in
     * the x/y plane.
     */
    private static void side(VertexConsumer consumer, PoseStack.Pose last, float x1, float y1, float x2, float y2, float front, float back, float u, float v, float nx, float ny, int light) {
        edgeVertex(consumer, last, x1, y1, front, u, v, nx, ny, light);
        edgeVertex(consumer, last, x1, y1, back, u, v, nx, ny, light);
        edgeVertex(consumer, last, x2, y2, back, u, v, nx, ny, light);
        edgeVertex(consumer, last, x2, y2, front, u, v, nx, ny, light);
    }

    private static void edgeVertex(VertexConsumer consumer, PoseStack.Pose last, float x, float y, float z, float u, float v, float nx, float ny, int light) {
        consumer.addVertex(last, x, y, z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(last, nx, ny, 0f);
    }

    /**
     * Only primitive texture values are kept. Missing from and to become zeros. A rotation
     * defaults to angle 0, axis y and origin 8,8,8, the block centre. Each face key is kept as the
     * face direction.
     */
    private static Model parseModel(JsonObject json) {
        Map<String, String> textures = new HashMap<>();
        JsonObject textureJson = json.getAsJsonObject("textures");
        if (textureJson != null) {
            for (Map.Entry<String, JsonElement> entry : textureJson.entrySet()) {
                if (entry.getValue().isJsonPrimitive()) {
                    textures.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        }

        List<Element> elements = new ArrayList<>();
        JsonArray elementJson = json.getAsJsonArray("elements");
        // An elements array longer than 512 is ignored entirely, and the skin then renders as a
        // flat sprite.
        if (elementJson != null && elementJson.size() <= 512) {
            for (JsonElement raw : elementJson) {
                JsonObject object = raw.getAsJsonObject();
                float[] from = array(object, "from", 0f);
                float[] to = array(object, "to", 0f);
                Rotation rotation = null;
                JsonObject rotationJson = object.getAsJsonObject("rotation");
                if (rotationJson != null) {
                    rotation = new Rotation(number(rotationJson, "angle", 0f), string(rotationJson, "axis", "y"), array(rotationJson, "origin", 8f));
                }
                List<Face> faces = new ArrayList<>();
                JsonObject faceJson = object.getAsJsonObject("faces");
                if (faceJson != null) {
                    for (Map.Entry<String, JsonElement> entry : faceJson.entrySet()) {
                        JsonObject face = entry.getValue().getAsJsonObject();
                        String texture = string(face, "texture", "");
                        // "#layer0" becomes "layer0", the same form as the keys of the textures
                        // map.
                        if (texture.startsWith("#")) {
                            texture = texture.substring(1);
                        }
                        faces.add(new Face(entry.getKey(), array4(face, "uv", 0f), (int) number(face, "rotation", 0f), texture));
                    }
                }
                elements.add(new Element(from, to, rotation, faces));
            }
        }
        return new Model(textures, elements, readTransforms(json));
    }

    /**
     * Reads the whole file. Images outside 1..8192 pixels on either side are closed and give null.
     * Otherwise the image is registered under amicosmetics_runtime:item/<path>, the id is recorded
     * for clear, and the opacity mask is built from the same image.
     */
    private static Texture loadTexture(Minecraft client, Path file, String path) throws Exception {
        NativeImage image = NativeImage.read(Files.readAllBytes(file));
        if (image.getWidth() < 1 || image.getHeight() < 1 || image.getWidth() > 8192 || image.getHeight() > 8192) {
            image.close();
            return null;
        }
        Identifier id = Identifier.fromNamespaceAndPath("amicosmetics_runtime", "item/" + path);
        client.getTextureManager().register(id, new DynamicTexture(() -> "AmiCosmetics " + path, image));
        REGISTERED.add(id);
        return new Texture(id, image.getWidth(), image.getHeight(), opacity(image));
    }

    /** Загружает вшитый в мод скин из classpath: PNG из assets/.../textures + JSON модели. */
    private static void loadBuiltin(Minecraft client, Map<String, Weapon> loaded, String key) {
        // The leading slash makes these paths absolute from the classpath root. If either resource
        // is missing, no built-in skin is added and nothing is logged.
        String texturePath = "/assets/amicosmetics/textures/item/" + key + ".png";
        String modelPath = "/assets/amicosmetics/models/item/" + key + ".json";
        // try-with-resources closes both streams on every exit and skips any stream that is null.
        try (InputStream textureStream = RuntimeWeaponAssets.class.getResourceAsStream(texturePath);
             InputStream modelStream = RuntimeWeaponAssets.class.getResourceAsStream(modelPath)) {
            if (textureStream == null || modelStream == null) {
                return;
            }
            NativeImage image = NativeImage.read(textureStream);
            Identifier id = Identifier.fromNamespaceAndPath("amicosmetics_runtime", "item/builtin_" + key);
            client.getTextureManager().register(id, new DynamicTexture(() -> "AmiCosmetics builtin " + key, image));
            REGISTERED.add(id);
            Texture main = new Texture(id, image.getWidth(), image.getHeight(), opacity(image));
            Model parsed = parseModel(JsonParser.parseReader(new InputStreamReader(modelStream, StandardCharsets.UTF_8)).getAsJsonObject());
            // An empty textures map makes every face fall back to the main texture.
            loaded.put(key, new Weapon(main, Map.of(), parsed.elements(), parsed.transforms()));
        } catch (Exception error) {
            System.err.println("[AmiCosmetics] Не удалось загрузить встроенный скин " + key + ": " + error);
        }
    }

    private static void applyTransform(PoseStack pose, Transform transform) {
        // Translation is in model units, so 16 is one block. Because pose operations apply to
        // vertices in reverse, vertices are scaled, then turned about X, then Y, then Z, and then
        // translated.
        pose.translate(transform.translation()[0] / 16f, transform.translation()[1] / 16f, transform.translation()[2] / 16f);
        pose.rotateDegrees(Axis.ZP, transform.rotation()[2]);
        pose.rotateDegrees(Axis.YP, transform.rotation()[1]);
        pose.rotateDegrees(Axis.XP, transform.rotation()[0]);
        pose.scale(transform.scale()[0], transform.scale()[1], transform.scale()[2]);
    }

    private static void renderElementFaces(List<Face> faces, Element element, int light, PoseStack.Pose last, VertexConsumer consumer) {
        for (Face face : faces) {
            emitFace(consumer, last, element, face, light);
        }
    }

    /**
     * Each display entry is keyed by its context name as produced by key(). Missing arrays default
     * to 0 for rotation and translation and to 1 for scale.
     */
    private static Map<String, Transform> readTransforms(JsonObject json) {
        Map<String, Transform> values = new HashMap<>();
        JsonObject display = json.getAsJsonObject("display");
        if (display == null) {
            return values;
        }
        for (Map.Entry<String, JsonElement> entry : display.entrySet()) {
            JsonObject object = entry.getValue().getAsJsonObject();
            values.put(entry.getKey(), new Transform(array(object, "rotation", 0f), array(object, "translation", 0f), array(object, "scale", 1f)));
        }
        return values;
    }

    /**
     * Builds a row-major mask of width*height entries, indexed y*width + x as submitEdges reads
     * it. A pixel counts as opaque when its top byte, the alpha, is above 8.
     */
    private static boolean[] opacity(NativeImage image) {
        int width = image.getWidth(), height = image.getHeight();
        boolean[] values = new boolean[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                values[y * width + x] = (image.getPixel(x, y) >>> 24 & 0xFF) > 8;
            }
        }
        return values;
    }

    /**
     * The colon is cut first, then everything up to the last slash. "amicosmetics:item/skin" and
     * "skin" both give "skin".
     */
    private static String basename(String value) {
        int colon = value.indexOf(':');
        if (colon >= 0) {
            value = value.substring(colon + 1);
        }
        int slash = value.lastIndexOf('/');
        return slash >= 0 ? value.substring(slash + 1) : value;
    }

    private static float number(JsonObject object, String key, float fallback) {
        return object.has(key) ? object.get(key).getAsFloat() : fallback;
    }

    private static String string(JsonObject object, String key, String fallback) {
        return object.has(key) ? object.get(key).getAsString() : fallback;
    }

    /**
     * Always returns three values. Entries past the third are ignored, missing entries keep the
     * fallback, and a non-array value gives all fallbacks.
     */
    private static float[] array(JsonObject object, String key, float fallback) {
        float[] values = new float[]{fallback, fallback, fallback};
        if (!object.has(key) || !object.get(key).isJsonArray()) {
            return values;
        }
        JsonArray array = object.getAsJsonArray(key);
        for (int index = 0; index < Math.min(3, array.size()); index++) {
            values[index] = array.get(index).getAsFloat();
        }
        return values;
    }

    /**
     * Same as array, but with four values, as used for face uv rectangles.
     */
    private static float[] array4(JsonObject object, String key, float fallback) {
        float[] values = new float[]{fallback, fallback, fallback, fallback};
        if (!object.has(key) || !object.get(key).isJsonArray()) {
            return values;
        }
        JsonArray array = object.getAsJsonArray(key);
        for (int index = 0; index < Math.min(4, array.size()); index++) {
            values[index] = array.get(index).getAsFloat();
        }
        return values;
    }

    /**
     * Maps a context to its display-section name. Any context not listed falls back to
     * "thirdperson_righthand".
     */
    private static String key(ItemDisplayContext context) {
        return switch (context) {
            case GUI -> "gui";
            case FIRST_PERSON_RIGHT_HAND -> "firstperson_righthand";
            case FIRST_PERSON_LEFT_HAND -> "firstperson_lefthand";
            case THIRD_PERSON_LEFT_HAND -> "thirdperson_lefthand";
            default -> "thirdperson_righthand";
        };
    }

    /** Дефолтный трансформ, если у модели нет секции display нужного контекста. */
    private static Transform defaults(ItemDisplayContext context) {
        // The first-person defaults mirror yaw and roll by hand: (0, 90, 20) for left and (0, -90,
        // -20) for right. Translation is 1.13, 3.2, 1.13 and scale is 1.44. Every other context
        // uses no rotation, translation 0, 6, 0.5 and scale 1.8.
        boolean firstPerson = context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND;
        return new Transform(
                firstPerson ? new float[]{0f, context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND ? 90f : -90f, context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND ? 20f : -20f} : new float[]{0f, 0f, 0f},
                firstPerson ? new float[]{1.13f, 3.2f, 1.13f} : new float[]{0f, 6f, 0.5f},
                firstPerson ? new float[]{1.44f, 1.44f, 1.44f} : new float[]{1.8f, 1.8f, 1.8f}
        );
    }

    /**
     * Parse result. textureRefs maps each texture variable to its raw reference string.
     */
    private record Model(Map<String, String> textureRefs, List<Element> elements, Map<String, Transform> transforms) {
    }

    /**
     * fallback is the main texture. textures maps variables to loaded textures, and an empty
     * elements list means a flat sprite.
     */
    private record Weapon(Texture fallback, Map<String, Texture> textures, List<Element> elements, Map<String, Transform> transforms) {
    }

    /**
     * opaque is the row-major mask of width*height entries built by opacity.
     */
    private record Texture(Identifier id, int width, int height, boolean[] opaque) {
    }

    /**
     * Rotation in degrees, translation in model units and scale as factors; each array has three
     * values.
     */
    private record Transform(float[] rotation, float[] translation, float[] scale) {
    }

    /**
     * from and to are corners in 0..16 model units, in either order.
     */
    private record Element(float[] from, float[] to, Rotation rotation, List<Face> faces) {
    }

    private record Rotation(float angle, String axis, float[] origin) {
    }

    /**
     * direction is the face key. uv holds four values in 0..16 units, rotation is in degrees, and
     * texture is the variable name without '#'.
     */
    private record Face(String direction, float[] uv, int rotation, String texture) {
    }
}
