/*
 * Loads animated aura definitions from a resources directory at runtime, registers each layer's
 * PNG as a dynamic texture and keeps the parsed layers in a static table keyed by aura id, which
 * renderers query through aura. reload moves itself onto the client thread, then calls clear so
 * the previous load's textures are released before new ones are registered under the same ids.
 * Each subdirectory is one aura; a bad layer throws, the per-aura catch skips that aura, and the
 * other auras keep loading. The two static collections are the shared state that reload rebuilds
 * and aura reads.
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

public final class RuntimeAuraAssets {
    /**
     * Maps the aura id (its directory name) to its parsed layers; it is emptied and refilled on
     * every reload.
     */
    private static final Map<String, Aura> AURAS = new HashMap<>();
    /**
     * Records every texture id that reload registers, so clear can release exactly those from the
     * texture manager.
     */
    private static final Set<Identifier> TEXTURES = new HashSet<>();
    private RuntimeAuraAssets() {}

    /**
     * Returns null both for a null id and for an id that has no loaded aura.
     */
    public static Aura aura(String id) { return id == null ? null : AURAS.get(id); }

    public static void clear() {
        Minecraft client = Minecraft.getInstance();
        for (Identifier texture : TEXTURES) client.getTextureManager().release(texture);
        TEXTURES.clear();
        AURAS.clear();
    }

    public static void reload(Path resourcesDir) {
        Minecraft client = Minecraft.getInstance();
        // Texture registration must happen on the client thread, so a call from another thread
        // re-queues itself with the same path and returns at once.
        if (!client.isSameThread()) { client.execute(() -> reload(resourcesDir)); return; }
        // Clearing first means the table holds only what this pass loads, even when the folder is
        // missing or every aura fails.
        clear();
        Path root = resourcesDir.resolve("assets/amicosmetics/auras");
        if (!Files.isDirectory(root)) { System.out.println("[AmiCosmetics] Runtime-аур: 0"); return; }
        try (Stream<Path> dirs = Files.list(root)) {
            for (Path dir : dirs.filter(Files::isDirectory).toList()) {
                try {
                    String id = dir.getFileName().toString();
                    // Names that are not 1 to 64 lowercase letters, digits or underscores are
                    // skipped silently; the id later becomes part of a texture path.
                    if (!id.matches("[a-z0-9_]{1,64}")) continue;
                    Path json = dir.resolve("aura.json");
                    if (!Files.isRegularFile(json)) continue;
                    JsonArray source = JsonParser.parseString(Files.readString(json)).getAsJsonObject().getAsJsonArray("layers");
                    // A missing or empty layer array, or more than three layers, skips the aura
                    // without any log line.
                    if (source == null || source.isEmpty() || source.size() > 3) continue;
                    List<Layer> layers = new ArrayList<>();
                    for (int index = 0; index < source.size(); index++) {
                        JsonObject item = source.get(index).getAsJsonObject();
                        String type = text(item, "type", "").toLowerCase(Locale.ROOT);
                        // Throwing jumps to the per-aura catch, so one bad layer discards the
                        // whole aura; textures of earlier layers already added to TEXTURES stay
                        // there until the next clear.
                        if (!type.equals("billboard") && !type.equals("ground")) throw new IllegalArgumentException("type");
                        String textureName = text(item, "texture", "");
                        if (!textureName.matches("[a-z0-9_]{1,64}\\.png")) throw new IllegalArgumentException("texture");
                        // frames must be 1 to 64 (default 1) and frame_time 1 to 100 (default 2);
                        // integer throws when a value is out of range.
                        int frames = integer(item, "frames", 1, 1, 64);
                        int frameTime = integer(item, "frame_time", 2, 1, 100);
                        NativeImage image = NativeImage.read(Files.readAllBytes(dir.resolve(textureName)));
                        // Frames are stacked vertically, so the height must split evenly: 128 px
                        // with 4 frames gives 32 px per frame, while 100 px with 3 frames is
                        // rejected. The image is closed here because no texture owns it yet.
                        if (image.getHeight() % frames != 0) { image.close(); throw new IllegalArgumentException("Высота текстуры не делится на frames"); }
                        // The lambda below needs an effectively final copy of the loop index.
                        int finalIndex = index;
                        // For aura fire, layer 1 this is amicosmetics_runtime:aura/fire_1, so each
                        // layer gets a distinct texture.
                        Identifier texture = Identifier.fromNamespaceAndPath("amicosmetics_runtime", "aura/" + id + "_" + index);
                        client.getTextureManager().register(texture, new DynamicTexture(() -> "AmiCosmetics aura " + id + " layer " + finalIndex, image));
                        TEXTURES.add(texture);
                        JsonArray translation = item.getAsJsonArray("translation");
                        JsonArray scale = item.getAsJsonArray("scale");
                        // Defaults depend on type: ground layers sit at y 0.02 with size 2.4,
                        // billboards at y 0.5 with size 2.45. Height falls back to the first scale
                        // value, so scale [3] gives 3 by 3. Both sizes are clamped to 0.05 to 8
                        // and opacity to 0 to 1.
                        layers.add(new Layer(type, texture, frames, frameTime, sequence(item.getAsJsonArray("sequence"), frames),
                                array(translation, 0, 0f), array(translation, 1, type.equals("ground") ? 0.02f : 0.5f),
                                array(translation, 2, 0f), clamp(array(scale, 0, type.equals("ground") ? 2.4f : 2.45f), 0.05f, 8f),
                                clamp(array(scale, 1, array(scale, 0, type.equals("ground") ? 2.4f : 2.45f)), 0.05f, 8f),
                                number(item, "rotation", 0f), bool(item, "camera_yaw", true), bool(item, "fullbright", true),
                                clamp(number(item, "opacity", 1f), 0f, 1f)));
                    }
                    // The layer list is copied into an unmodifiable list before it is stored.
                    if (!layers.isEmpty()) AURAS.put(id, new Aura(List.copyOf(layers)));
                } catch (Exception exception) {
                    System.err.println("[AmiCosmetics] Не удалось загрузить ауру " + dir.getFileName() + ": " + exception.getMessage());
                }
            }
        } catch (Exception exception) { System.err.println("[AmiCosmetics] Не удалось открыть runtime-кэш аур: " + exception); }
        System.out.println("[AmiCosmetics] Runtime-аур: " + AURAS.size() + " " + new TreeSet<>(AURAS.keySet()));
    }

    private static int[] sequence(JsonArray source, int frames) {
        // Without a sequence the frames play in order, so frames 3 gives [0, 1, 2].
        if (source == null || source.isEmpty()) { int[] result = new int[frames]; for (int i = 0; i < frames; i++) result[i] = i; return result; }
        // An explicit sequence may hold at most 256 entries, and each must be a valid frame index:
        // with 3 frames, [0, 2, 1] is accepted and [3] throws.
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
     * The fallback is range-checked as well, and the key becomes the exception message that the
     * per-aura catch logs.
     */
    private static int integer(JsonObject object, String key, int fallback, int min, int max) {
        int value = object.has(key) ? object.get(key).getAsInt() : fallback;
        if (value < min || value > max) throw new IllegalArgumentException(key);
        return value;
    }
    /**
     * Reads one component of an optional array and falls back when the array is absent or too
     * short, so translation [1] gives x 1 with default y and z.
     */
    private static float array(JsonArray array, int index, float fallback) { return array != null && array.size() > index ? array.get(index).getAsFloat() : fallback; }
    private static float clamp(float value, float min, float max) { return Math.max(min, Math.min(max, value)); }

    public record Aura(List<Layer> layers) { }
    /**
     * sequence holds indices into the texture's vertical frames, and frameTime is the value read
     * from frame_time.
     */
    public record Layer(String type, Identifier texture, int frames, int frameTime, int[] sequence,
                        float x, float y, float z, float width, float height,
                        float rotation, boolean cameraYaw, boolean fullbright, float opacity) { }
}
