/*
 * Helpers shared by render tests. They write PNG and text files into pack folders, find players in
 * the running client level and pick the line the render command printed for someone. They also
 * build game objects or set their fields by reflection through Game.type, so they work on classes
 * defined by the game's own loader rather than the test's.
 */
package xyz.tornedor.cosmetics.client;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** What the render tests share: packs written on disk, players of the level, and reading what `render` printed. */
final class Scene {
    private Scene() {}

    /** A PNG of the given size, every pixel opaque. */
    static void png(Path file, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        // 0xFF8040C0 has FF in its top byte, which makes every pixel fully opaque.
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, 0xFF8040C0);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        // Parent folders are created first, so a file deep inside a new pack folder can be written
        // in one call.
        Files.createDirectories(file.getParent());
        ImageIO.write(image, "png", file.toFile());
    }

    static void write(Path file, String text) throws Exception {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    /** The line `render` printed for one player, or for "first person". */
    static String line(String output, String who) {
        // A player is matched by name followed by " (", so Alex does not pick up a line for Alex2;
        // first person is matched with a trailing colon instead.
        for (String line : output.split("\n")) if (line.startsWith("[render] " + who + (who.equals("first person") ? ":" : " ("))) return line;
        // fail always throws; its generic return type only lets it stand as the method's result.
        return fail("no render line for " + who + " in\n" + output);
    }

    static Object player(String name) throws Exception {
        // Compares the plain string of each client level player's name, and the first match wins.
        for (Object player : (List<?>) Game.call(Game.field(Game.minecraft(), "level"), "players")) {
            if (Game.call(Game.call(player, "getName"), "getString").equals(name)) return player;
        }
        return fail("no player " + name);
    }

    static Object constant(String type, String name) throws Exception {
        return Game.type(type).getField(name).get(null);
    }

    static Object stack(String item) throws Exception {
        return Game.type("net.minecraft.world.item.ItemStack").getConstructor(Game.type("net.minecraft.world.item.Item"))
                .newInstance(constant("net.minecraft.world.item.Items", item));
    }

    static void set(Object target, String name, Object value) throws Exception {
        // Walks from the class up its superclasses so inherited private fields are found. A Class
        // target means a static field, which is set with a null receiver.
        for (Class<?> type = target instanceof Class<?> c ? c : target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                field.set(target instanceof Class<?> ? null : target, value);
                return;
            } catch (NoSuchFieldException ignored) {
            }
        }
        // Reached only when no class in the chain declares the field.
        throw new NoSuchFieldException(name);
    }

    /** A fresh instance of a game class (or of VertexRecorder, which the game's loader defines too). */
    static Object create(String type) throws Exception {
        return Game.type(type).getConstructor().newInstance();
    }
}
