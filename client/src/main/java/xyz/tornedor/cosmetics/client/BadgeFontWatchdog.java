/*
 * Separate client initializer that, every 6000 client ticks, uses reflection to read the private
 * weaponPackClient field of AmiCosmeticsClient and that object's packDirectory. When that
 * directory exists, it calls RuntimeBadgeFont.reload with it so the badge atlas is rebuilt from
 * the pack files.
 */
package xyz.tornedor.cosmetics.client;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

/**
 * Periodically reloads the runtime badge atlas from the weapon pack directory.
 */
public final class BadgeFontWatchdog implements ClientModInitializer {
    private static final int REFRESH_INTERVAL_TICKS = 6_000;
    /**
     * Starts full, so the first reload happens after 6000 ticks rather than at startup, about five
     * minutes at 20 ticks per second.
     */
    private int ticksUntilRefresh = REFRESH_INTERVAL_TICKS;

    @Override
    public void onInitializeClient() {
        ClientTickEvents.END_CLIENT_TICK.register(minecraft -> {
            if (--ticksUntilRefresh > 0) return;
            ticksUntilRefresh = REFRESH_INTERVAL_TICKS;
            refreshRuntimeBadgeAtlas();
        });
    }

    private static void refreshRuntimeBadgeAtlas() {
        try {
            Field packClientField = Class.forName("xyz.tornedor.cosmetics.client.AmiCosmeticsClient")
                    .getDeclaredField("weaponPackClient");
            packClientField.setAccessible(true);
            Object packClient = packClientField.get(null);
            // A missing pack client or directory just skips this round; the next attempt waits a
            // full interval.
            if (packClient == null) return;
            Field directoryField = packClient.getClass().getDeclaredField("packDirectory");
            directoryField.setAccessible(true);
            Path packDirectory = (Path) directoryField.get(packClient);
            if (packDirectory == null || !Files.isDirectory(packDirectory)) return;
            Class.forName("xyz.tornedor.cosmetics.client.RuntimeBadgeFont")
                    .getDeclaredMethod("reload", Path.class).invoke(null, packDirectory);
        } catch (ReflectiveOperationException error) {
            System.err.println("[AmiCosmetics] Не удалось восстановить runtime-атлас бейджей: " + error);
        }
    }
}
