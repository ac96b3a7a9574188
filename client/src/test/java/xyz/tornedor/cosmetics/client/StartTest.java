/*
 * Starts the example game and checks the mod's wiring. Both entrypoints must be announced in the
 * startup output, and the mixin interfaces must be present on the game's font manager and item
 * render state. A payload codec for amicosmetics:main must be registered in both directions, and
 * after joining the open key must bring up TitlesScreen.
 */
package xyz.tornedor.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StartTest {
    @BeforeAll
    static void start() throws Exception {
        Game.start(Game.exampleState());
    }

    @Test
    void launcherStartsBothEntrypointsWithMixinsChannelAndKey() throws Exception {
        assertTrue(Game.startOutput.contains("[game] entrypoint xyz.tornedor.cosmetics.client.AmiCosmeticsClient"), Game.startOutput);
        assertTrue(Game.startOutput.contains("[game] entrypoint xyz.tornedor.cosmetics.client.BadgeFontWatchdog"), Game.startOutput);
        // The accessor mixins were applied to the game's classes.
        assertTrue(Game.type("xyz.tornedor.cosmetics.client.mixin.FontManagerAccessor")
                .isAssignableFrom(Game.type("net.minecraft.client.gui.font.FontManager")));
        // The game's ItemStackRenderState implements RuntimeWeaponState, so code holding the
        // render state can cast it to that interface.
        assertTrue(Game.type("xyz.tornedor.cosmetics.client.RuntimeWeaponState")
                .isAssignableFrom(Game.type("net.minecraft.client.renderer.item.ItemStackRenderState")));
        Object id = Game.call(Game.type("net.minecraft.resources.Identifier"), "fromNamespaceAndPath", "amicosmetics", "main");
        Class<?> registry = Game.type("net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry");
        // The same id needs a codec on both the clientbound and the serverbound play registries.
        assertNotNull(Game.call(Game.call(registry, "clientboundPlay"), "codec", id));
        assertNotNull(Game.call(Game.call(registry, "serverboundPlay"), "codec", id));
        // The screen is checked both in the printed output and on the Minecraft instance's screen
        // field.
        String key = Game.run("join localhost", "key key.amicosmetics.open", "screen");
        assertTrue(key.contains("[screen] TitlesScreen"), key);
        assertEquals("TitlesScreen", Game.field(Game.minecraft(), "screen").getClass().getSimpleName());
    }
}
