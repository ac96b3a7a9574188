/*
 * Checks what a join and a leave reset in the client's static state, read through reflection, and
 * how often HELLO is resent when the server stays silent. Tests rewrite the state file to silence
 * chosen actions before they join. Both tests share one game, so each starts with its own join.
 */
package xyz.tornedor.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JoinAndSyncTest {
    static final String ALEX = "5f1e9a2c-3b7d-4c61-9a0e-2d4b8c6f1a01";

    @BeforeAll
    static void start() throws Exception {
        Game.start(Game.exampleState());
    }

    static Object mod(String field) throws Exception {
        return Game.field(Game.type("xyz.tornedor.cosmetics.client.AmiCosmeticsClient"), field);
    }

    static int hellos(String output) {
        // Pieces minus one is the number of HELLO lines, which gives zero when there are none.
        return output.split("\\[server] <- HELLO", -1).length - 1;
    }

    /**
     * Builds the example state with the given actions listed as silent, for a test to write before
     * its join.
     */
    static JsonObject state(String... silent) throws Exception {
        JsonObject state = Game.exampleState();
        JsonArray actions = new JsonArray();
        for (String action : silent) actions.add(action);
        state.add("silent", actions);
        return state;
    }

    @Test
    void joinClearsTheOldServerAndRetriesHelloEvery40TicksAtMost30Times() throws Exception {
        // With an answering server one HELLO suffices: no resend appears within 40 ticks.
        String answered = Game.run("join localhost", "tick 40");
        assertEquals(1, hellos(answered), answered);
        assertTrue(answered.contains("[server] <- RESOURCE_SYNC"), answered);
        assertEquals(3, ((Map<?, ?>) mod("titles")).size());
        assertEquals(2, ((Map<?, ?>) mod("remoteEquipment")).size());

        JsonObject silent = state("HELLO");
        // With no players, nothing from the new server refills the remote maps, so they must stay
        // empty after this join.
        silent.add("players", new JsonArray());
        Game.writeState(silent);
        String join = Game.run("join other.example");
        assertEquals(1, hellos(join), join);
        assertTrue(join.contains("[server] <- RESOURCE_SYNC"), join);
        // The previous server's titles, equipment and skins must be gone right after the join.
        for (String field : new String[]{"titles", "remoteEquipment", "weaponSkins"}) assertTrue(((Map<?, ?>) mod(field)).isEmpty(), field);
        assertTrue(((Collection<?>) mod("availableWeaponSkins")).isEmpty());
        assertEquals(0, ((JsonObject) mod("snapshot")).size());

        // The first resend comes on tick 40 after the join, not on tick 39.
        assertEquals(0, hellos(Game.run("tick 39")));
        assertEquals(1, hellos(Game.run("tick 1")));
        // Another player's TITLE_STATE does not end the wait.
        String other = Game.run("server {\"action\":\"TITLE_STATE\",\"player\":\"" + ALEX + "\",\"prefixIndex\":1,\"suffixIndex\":-1}", "tick 40");
        assertEquals(1, hellos(other), other);
        // 28 more waits of 40 ticks yield only 27 HELLOs: 1 + 1 + 1 + 27 = 30 sends in all, after
        // which none follow.
        String[] rest = new String[28];
        Arrays.fill(rest, "tick 40");
        assertEquals(27, hellos(Game.run(rest)));
        assertEquals(0, hellos(Game.run("tick 400")));
    }

    @Test
    void leaveClearsPetsAndTheTransfer() throws Exception {
        // Silencing the pack resource request keeps the transfer pending, so the leave has
        // something to clear.
        Game.writeState(state("SWORD_PACK_RESOURCE_REQUEST"));
        Game.run("join pets.example", "tick 2");
        // PETS is the client's static pet manager; its active map is keyed by owner UUID.
        Object pets = mod("PETS");
        Object transfer = mod("weaponPackClient");
        Map<?, ?> active = (Map<?, ?>) Game.field(pets, "active");
        assertEquals(1, active.size());
        Object fox = Game.field(active.values().iterator().next(), "entity");
        Object level = Game.field(Game.minecraft(), "level");
        // Before the leave the fox is found in the client level under its own id.
        assertEquals(fox, Game.call(level, "getEntity", Game.call(fox, "getId")));
        assertNotNull(Game.field(transfer, "pending"));

        Game.run("leave");
        // The map fetched before the leave is checked, so the leave must clear it in place rather
        // than replace it.
        assertTrue(active.isEmpty());
        assertNull(Game.call(level, "getEntity", Game.call(fox, "getId")));
        assertNull(Game.field(transfer, "pending"));
        assertEquals("", Game.field(transfer, "currentPath"));
        assertTrue(((Map<?, ?>) Game.field(transfer, "expected")).isEmpty());
        assertTrue(((Collection<?>) Game.field(transfer, "missing")).isEmpty());
    }
}
