/*
 * Checks that badge strip images added to the pack folder after joining are loaded on exactly the
 * 6000th tick: one more strip is copied in, 5999 ticks must print no reload message, and the next
 * single tick must report two runtime badges.
 */
package xyz.tornedor.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 5: its own game, so that no other test's ticks count towards the interval. */
class BadgeFontWatchdogTest {
    @BeforeAll
    static void start() throws Exception {
        Game.start(Game.exampleState());
    }

    @Test
    void badgeFontReloadsFromThePackFolderAfter6000Ticks() throws Exception {
        Game.run("join localhost");
        // Two reflective hops reach the folder: the client's static weaponPackClient, then its
        // packDirectory.
        Path pack = (Path) Game.field(Game.field(Game.type("xyz.tornedor.cosmetics.client.AmiCosmeticsClient"), "weaponPackClient"), "packDirectory");
        Path strips = pack.resolve("assets/amicosmetics/textures/font");
        // Copying strip 0 under index 30 adds a second badge file, which is why the reload below
        // must count 2.
        Files.copy(strips.resolve("server_badge_0.png"), strips.resolve("server_badge_30.png"));
        String early = Game.run("tick 5999");
        assertFalse(early.contains("Runtime-баджей загружено"), early);
        String reload = Game.run("tick");
        assertTrue(reload.contains("Runtime-баджей загружено: 2."), reload);
    }
}
