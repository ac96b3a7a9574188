/*
 * Loads aura definitions from per-aura folders under the instance's assets/amicosmetics/auras
 * directory, each holding an aura.json manifest and its PNG textures, and keeps them in a static
 * table keyed by folder name. reload runs on the client thread, first calling clear so textures
 * from the previous load are released before new ones are registered. Each layer's image is
 * registered as a dynamic texture, and its manifest fields are checked, defaulted and clamped into
 * an immutable Layer. Any bad value aborts only that aura, and aura(id) looks the result up
 * afterwards.
 */
package xyz.tornedor.cosmetics.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/** Runtime-менеджер аур: aura.json + PNG/sprite-sheet из assets/amicosmetics/auras. */
public final class RuntimeAuraAssets {
    /**
     * Aura folder name to parsed aura; filled only by reload and emptied by clear.
     */
    private static final Map<String, Aura> AURAS = new HashMap<>();
    /**
     * Every texture id registered by reload, including ids from layers of an aura that later
     * failed, so clear can release them all.
     */
    private static final Set<Identifier> TEXTURES = new HashSet<>();

    private RuntimeAuraAssets() {}
    /**
     * Returns null both for a null id and for an id that was not loaded.
     */
    public static Aura aura(String id) { return id == null ? null : AURAS.get(id); }

    /**
     * Textures are released before the id sets are emptied, because TEXTURES is the only record of
     * what was registered.
     */
    public static void clear() {
        Minecraft client = Minecraft.getInstance();
        for (Identifier texture : TEXTURES) client.getTextureManager().release(texture);
        TEXTURES.clear();
        AURAS.clear();
    }

    public static void reload(Path instance) {
        Minecraft client = Minecraft.getInstance();
        // Off the client thread the call re-queues itself with execute and returns, so clearing,
        // registering textures and filling the maps always happen on the client thread.
        if (!client.isSameThread()) { client.execute(() -> reload(instance)); return; }
        clear();
        Path root = instance.resolve("assets/amicosmetics/auras");
        if (!Files.isDirectory(root)) {
            System.out.println("[AmiCosmetics] Runtime-аур: 0");
            return;
        }
        try (Stream<Path> stream = Files.list(root)) {
            for (Path auraDirectory : stream.filter(Files::isDirectory).toList()) {
                try {
                    String id = auraDirectory.getFileName().toString();
                    // Folder names that are not 1 to 64 lowercase letters, digits or underscores
                    // are skipped, because the name becomes part of a texture path and the lookup
                    // key.
                    if (!id.matches("[a-z0-9_]{1,64}")) continue;
                    Path manifestPath = auraDirectory.resolve("aura.json");
                    if (!Files.isRegularFile(manifestPath)) continue;
                    JsonObject manifest = JsonParser.parseString(Files.readString(manifestPath)).getAsJsonObject();
                    JsonArray layers = manifest.getAsJsonArray("layers");
                    // An aura needs between one and three layers; anything else is skipped without
                    // a log line.
                    if (layers == null || layers.isEmpty() || layers.size() > 3) continue;
                    List<Layer> parsed = new ArrayList<>();
                    for (int index = 0; index < layers.size(); index++) {
                        JsonObject layer = layers.get(index).getAsJsonObject();
                        // Type matching ignores case; a missing type becomes "" and throws, which
                        // abandons the whole aura through the catch below.
                        String type = text(layer, "type", "").toLowerCase(Locale.ROOT);
                        if (!type.equals("billboard") && !type.equals("ground"))
                            throw new IllegalArgumentException("type");
                        String texturePath = text(layer, "texture", "");
                        if (!texturePath.matches("[a-z0-9_]{1,64}\\.png"))
                            throw new IllegalArgumentException("texture");
                        // frames defaults to 1 and must be 1 to 64; frame_time defaults to 2 and
                        // must be 1 to 100; a value out of range throws with the key as its
                        // message.
                        int frames = integer(layer, "frames", 1, 1, 64);
                        int frameTime = integer(layer, "frame_time", 2, 1, 100);
                        NativeImage image = NativeImage.read(Files.readAllBytes(auraDirectory.resolve(texturePath)));
                        // The image is a vertical strip of equal frames, so its height must divide
                        // evenly: 128 pixels with 4 frames gives 32-pixel frames, while 4 frames
                        // on a 90-pixel image are rejected.
                        if (image.getHeight() % frames != 0) {
                            image.close();
                            throw new IllegalArgumentException("Высота текстуры не делится на frames");
                        }
                        // The id joins aura and layer index, for example aura/fire_1 for the
                        // second layer of fire, so layers never collide.
                        Identifier textureId = Identifier.fromNamespaceAndPath("amicosmetics_runtime", "aura/" + id + "_" + index);
                        // A copy of the loop counter, which the description lambda below can
                        // capture.
                        int layerIndex = index;
                        client.getTextureManager().register(textureId, new DynamicTexture(() -> "AmiCosmetics aura " + id + " layer " + layerIndex, image));
                        TEXTURES.add(textureId);
                        JsonArray translation = layer.getAsJsonArray("translation");
                        JsonArray scale = layer.getAsJsonArray("scale");
                        float x = array(translation, 0, 0f);
                        // A missing y offset defaults to 0.02 for ground layers and 0.5 for
                        // billboards.
                        float y = array(translation, 1, type.equals("ground") ? 0.02f : 0.5f);
                        float z = array(translation, 2, 0f);
                        float sx = clamp(array(scale, 0, type.equals("ground") ? 2.4f : 2.45f), 0.05f, 8f);
                        // Height defaults to the already clamped width, so a single scale value
                        // gives a square layer; both sizes are held within 0.05 to 8.
                        float sy = clamp(array(scale, 1, sx), 0.05f, 8f);
                        parsed.add(new Layer(type, textureId, frames, frameTime, sequence(layer.getAsJsonArray("sequence"), frames),
                                x, y, z, sx, sy, number(layer, "rotation", 0f),
                                bool(layer, "camera_yaw", true), bool(layer, "fullbright", true),
                                clamp(number(layer, "opacity", 1f), 0f, 1f)));
                    }
                    // The layer list is copied so the stored aura cannot change with later edits
                    // to parsed.
                    if (!parsed.isEmpty()) AURAS.put(id, new Aura(List.copyOf(parsed)));
                } catch (Exception exception) {
                    System.err.println("[AmiCosmetics] Не удалось загрузить ауру " + auraDirectory.getFileName() + ": " + exception.getMessage());
                }
            }
        } catch (Exception exception) {
            System.err.println("[AmiCosmetics] Не удалось открыть runtime-кэш аур: " + exception);
        }
        System.out.println("[AmiCosmetics] Runtime-аур: " + AURAS.size() + " " + new TreeSet<>(AURAS.keySet()));
    }

    /**
     * Without a sequence the frames play in order, so 3 frames give [0, 1, 2]; a custom sequence
     * may repeat frames, for example [0, 1, 2, 1], but allows at most 256 entries and each one
     * must be from 0 to frames minus 1.
     */
    private static int[] sequence(JsonArray source, int frames) {
        if (source == null || source.isEmpty()) {
            int[] result = new int[frames];
            for (int i = 0; i < frames; i++) result[i] = i;
            return result;
        }
        if (source.size() > 256) throw new IllegalArgumentException("sequence");
        int[] result = new int[source.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = source.get(i).getAsInt();
            if (result[i] < 0 || result[i] >= frames) throw new IllegalArgumentException("sequence frame");
        }
        return result;
    }

    private static String text(JsonObject object, String key, String fallback) { return object.has(key) ? object.get(key).getAsString() : fallback; }
    private static boolean bool(JsonObject object, String key, boolean fallback) { return object.has(key) ? object.get(key).getAsBoolean() : fallback; }
    private static float number(JsonObject object, String key, float fallback) { return object.has(key) ? object.get(key).getAsFloat() : fallback; }
    /**
     * The fallback is range-checked too, so callers must pass a fallback inside min and max.
     */
    private static int integer(JsonObject object, String key, int fallback, int min, int max) {
        int value = object.has(key) ? object.get(key).getAsInt() : fallback;
        if (value < min || value > max) throw new IllegalArgumentException(key);
        return value;
    }
    /**
     * A missing array, or one too short for the index, yields the fallback, so translation [0.1]
     * sets only x.
     */
    private static float array(JsonArray array, int index, float fallback) { return array != null && array.size() > index ? array.get(index).getAsFloat() : fallback; }
    private static float clamp(float value, float min, float max) { return Math.max(min, Math.min(max, value)); }

    public record Aura(List<Layer> layers) {}
    public record Layer(String type, Identifier texture, int frames, int frameTime, int[] sequence,
                        float x, float y, float z, float width, float height, float rotation,
                        boolean cameraYaw, boolean fullbright, float opacity) {}
}
