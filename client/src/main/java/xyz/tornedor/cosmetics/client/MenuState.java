/*
 * Keeps menu settings in one shared Properties table. The table is read from the game directory's
 * config file on first access and written back in full after every put. All accessors are
 * synchronized on the class, so loading and saving never overlap. The typed getters fall back to
 * the given default.
 */
package xyz.tornedor.cosmetics.client;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraft.client.Minecraft;

/** Хранит простые настройки меню в config/amicosmetics-menu.properties. */
final class MenuState {
    private static final Properties VALUES = new Properties();
    /**
     * Set before reading, so the file is read at most once, even when it is missing or the read
     * fails.
     */
    private static boolean loaded;

    private MenuState() {}

    static synchronized String get(String key, String fallback) {
        load();
        return VALUES.getProperty(key, fallback);
    }

    static synchronized int getInt(String key, int fallback) {
        // Stored text that is not an integer, such as "abc", returns the fallback instead of
        // throwing.
        try { return Integer.parseInt(get(key, Integer.toString(fallback))); }
        catch (Exception ignored) { return fallback; }
    }

    static synchronized boolean getBoolean(String key, boolean fallback) {
        // Only "true", in any letter case, parses as true; any other stored text gives false, not
        // the fallback.
        return Boolean.parseBoolean(get(key, Boolean.toString(fallback)));
    }

    static synchronized void put(String key, Object value) {
        load();
        VALUES.setProperty(key, String.valueOf(value));
        save();
    }

    private static Path file() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("config").resolve("amicosmetics-menu.properties");
    }

    private static void load() {
        if (loaded) return;
        loaded = true;
        Path file = file();
        if (!Files.isRegularFile(file)) return;
        try (InputStream in = Files.newInputStream(file)) { VALUES.load(in); }
        catch (Exception exception) {
            System.err.println("[AmiCosmetics] Не удалось прочитать состояние меню: " + exception.getMessage());
        }
    }

    private static void save() {
        Path file = file();
        try {
            Files.createDirectories(file.getParent());
            try (OutputStream out = Files.newOutputStream(file)) { VALUES.store(out, "AmiCosmetics 0.1 beta menu state"); }
        } catch (Exception exception) {
            System.err.println("[AmiCosmetics] Не удалось сохранить состояние меню: " + exception.getMessage());
        }
    }
}
