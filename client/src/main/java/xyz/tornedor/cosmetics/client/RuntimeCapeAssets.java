/*
 * Loads cape PNGs from the instance's assets/amicosmetics/textures/entity/cape folder, registers
 * each as a dynamic texture and maps its file name without the extension to that texture id.
 * reload runs on the client thread and calls clear first, so capes removed from the folder
 * disappear and their textures are released. texture(id) answers lookups from the resulting map.
 */
package xyz.tornedor.cosmetics.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/** Runtime-менеджер плащей. */
public final class RuntimeCapeAssets {
    /**
     * Cape id to registered texture id; also the list of textures clear must release.
     */
    private static final Map<String, Identifier> CAPES = new HashMap<>();

    private RuntimeCapeAssets() {}

    public static Identifier texture(String id) { return id == null ? null : CAPES.get(id); }

    public static void clear() {
        Minecraft client = Minecraft.getInstance();
        for (Identifier id : CAPES.values()) client.getTextureManager().release(id);
        CAPES.clear();
    }

    public static void reload(Path instance) {
        Minecraft client = Minecraft.getInstance();
        // Off the client thread the call re-queues itself, so texture registration and map updates
        // stay on the client thread.
        if (!client.isSameThread()) { client.execute(() -> reload(instance)); return; }
        // The old capes are dropped before the folder check, so a missing folder leaves no capes
        // at all.
        clear();
        Path root = instance.resolve("assets/amicosmetics/textures/entity/cape");
        if (!Files.isDirectory(root)) {
            System.out.println("[AmiCosmetics] Runtime-плащей: 0");
            return;
        }
        try (Stream<Path> stream = Files.list(root)) {
            for (Path file : stream.filter(Files::isRegularFile).toList()) {
                String fileName = file.getFileName().toString();
                // Only lowercase 1 to 64 character names ending in .png are considered; the part
                // before .png becomes the cape id.
                if (!fileName.matches("[a-z0-9_]{1,64}\\.png")) continue;
                String id = fileName.substring(0, fileName.length() - 4);
                try {
                    NativeImage image = NativeImage.read(Files.readAllBytes(file));
                    int width = image.getWidth(), height = image.getHeight();
                    // A cape must be twice as wide as it is tall, from 64 by 32 up to 8192 by
                    // 4096: 128 by 64 is accepted while 64 by 64 is rejected and closed.
                    if (width < 64 || height < 32 || width != height * 2 || width > 8192) {
                        image.close();
                        System.err.println("[AmiCosmetics] Неверный размер плаща " + fileName + ": " + width + "x" + height);
                        continue;
                    }
                    Identifier texture = Identifier.fromNamespaceAndPath("amicosmetics",
                            "textures/entity/cape/" + fileName);
                    client.getTextureManager().register(texture,
                            new DynamicTexture(() -> "AmiCosmetics cape " + id, image));
                    CAPES.put(id, texture);
                } catch (Exception exception) {
                    System.err.println("[AmiCosmetics] Не удалось загрузить плащ " + fileName + ": " + exception);
                }
            }
        } catch (Exception exception) {
            System.err.println("[AmiCosmetics] Не удалось открыть runtime-кэш плащей: " + exception);
        }
        System.out.println("[AmiCosmetics] Runtime-плащей: " + CAPES.size() + " " + new TreeSet<>(CAPES.keySet()));
    }
}
