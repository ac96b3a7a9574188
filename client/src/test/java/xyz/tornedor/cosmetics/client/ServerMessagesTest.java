/*
 * Feeds raw JSON server messages to a joined client and reads the mod's static state back through
 * reflection, checking that each action lands in the fields screens and renderers use. mod reads a
 * static field of the client class, and server sends one message and returns what it printed. All
 * tests share one game that was started and joined once. State left by one test, such as the last
 * notice, can therefore still be present in another.
 */
package xyz.tornedor.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ServerMessagesTest {
    static final String ALEX = "5f1e9a2c-3b7d-4c61-9a0e-2d4b8c6f1a01";
    static final String MIRA = "5f1e9a2c-3b7d-4c61-9a0e-2d4b8c6f1a02";
    /**
     * Start of the log line written whenever a server message cannot be handled.
     */
    static final String ERROR = "[AmiCosmetics] Ошибка обработки серверного пакета";

    @BeforeAll
    static void start() throws Exception {
        Game.start(Game.exampleState());
        // The join and one tick run once, before any test sends a message.
        Game.run("join localhost", "tick 1");
    }

    static Object mod(String field) throws Exception {
        return Game.field(Game.type("xyz.tornedor.cosmetics.client.AmiCosmeticsClient"), field);
    }

    static String server(String json) throws Exception {
        return Game.run("server " + json);
    }

    @Test
    void serverMessagesReachTheStateScreensAndRenderersRead() throws Exception {
        Object local = Game.call(Game.field(Game.minecraft(), "player"), "getUUID");
        Map<?, ?> titles = (Map<?, ?>) mod("titles"), weaponSkins = (Map<?, ?>) mod("weaponSkins");
        // The snapshot lists one well-formed skin id and one with uppercase letters and a dash.
        // Only fire_blade ends up available, and the selected skin is stored for the local
        // player's UUID.
        server("{\"action\":\"SNAPSHOT\",\"coins\":7,\"earnSeconds\":5,\"selectedWeaponSkin\":\"fire_blade\","
                + "\"weaponSkins\":[{\"id\":\"fire_blade\"},{\"id\":\"Fire-Blade\"}]}");
        assertEquals(7, ((JsonObject) mod("snapshot")).get("coins").getAsInt());
        assertEquals(Set.of("fire_blade"), mod("availableWeaponSkins"));
        assertEquals("fire_blade", weaponSkins.get(local));

        // EQUIPMENT maps a slot to an instance id, which then resolves to a cosmetic id through
        // the owned list.
        server("{\"action\":\"EQUIPMENT\",\"player\":\"" + ALEX + "\",\"equipped\":{\"CAPE\":1},\"owned\":[{\"instanceId\":1,\"cosmeticId\":\"ember_cape\"}]}");
        server("{\"action\":\"EQUIPMENT\",\"player\":\"" + local + "\",\"equipped\":{\"AURA\":2},\"owned\":[{\"instanceId\":2,\"cosmeticId\":\"frost_aura\"}]}");
        // EARN_PROGRESS replaces only earnSeconds in the snapshot; the coins value of 7 from the
        // snapshot stays.
        server("{\"action\":\"EARN_PROGRESS\",\"earnSeconds\":77}");
        Class<?> client = Game.type("xyz.tornedor.cosmetics.client.AmiCosmeticsClient");
        assertEquals("ember_cape", Game.call(client, "equippedCosmetic", UUID.fromString(ALEX), "CAPE"));
        assertEquals("frost_aura", Game.call(client, "equippedCosmetic", local, "AURA"));
        JsonObject snapshot = (JsonObject) mod("snapshot");
        assertEquals(77, snapshot.get("earnSeconds").getAsInt());
        assertEquals(7, snapshot.get("coins").getAsInt());

        server("{\"action\":\"WEAPON_SKIN_STATE\",\"player\":\"" + ALEX + "\",\"skin\":\"hellish_visio\"}");
        // TITLE_STATE and ITEM_SKIN_STATE for the same player merge into one titles entry, with
        // the item skins nested under itemSkins.
        server("{\"action\":\"TITLE_STATE\",\"player\":\"" + MIRA + "\",\"prefixIndex\":5,\"suffixIndex\":3}");
        server("{\"action\":\"ITEM_SKIN_STATE\",\"player\":\"" + MIRA + "\",\"skins\":{\"PICKAXE\":\"frost_pick\"}}");
        assertEquals("hellish_visio", weaponSkins.get(UUID.fromString(ALEX)));
        JsonObject mira = (JsonObject) titles.get(UUID.fromString(MIRA));
        assertEquals(5, mira.get("prefixIndex").getAsInt());
        assertEquals("frost_pick", mira.getAsJsonObject("itemSkins").get("PICKAXE").getAsString());

        server("{\"action\":\"NOTICE\",\"message\":\"Внимание\",\"error\":true}");
        assertEquals("Внимание", mod("notice"));
        assertEquals(true, mod("noticeError"));
        // A successful purchase result replaces the notice and clears the error flag set by the
        // previous NOTICE.
        server("{\"action\":\"PURCHASE_RESULT\",\"success\":true,\"product\":\"badge_3\",\"message\":\"Куплено\"}");
        assertEquals("Куплено", mod("notice"));
        assertEquals(false, mod("noticeError"));
        // Opening the mod's screen with its key shows the stored notice as text.
        String screen = Game.run("key key.amicosmetics.open", "screen", "esc");
        assertTrue(screen.contains("text \"Куплено\""), screen);
    }

    @Test
    void coinsEarnedShowsOneToastUpdatedOnRepeats() throws Exception {
        Object toasts = Game.field(Game.field(Game.minecraft(), "gui"), "toastManager");
        // An amount of zero shows no toast at all.
        assertFalse(server("{\"action\":\"COINS_EARNED\",\"amount\":0}").contains("[toast"));
        assertTrue(server("{\"action\":\"COINS_EARNED\",\"amount\":10}").contains("[toast] ✦ Эмикоины получены | +10 эмикоинов"));
        // A second award updates the toast already shown with the new amount instead of adding
        // another, so the manager holds one toast.
        assertTrue(server("{\"action\":\"COINS_EARNED\",\"amount\":20}").contains("[toast updated] ✦ Эмикоины получены | +20 эмикоинов"));
        assertEquals(1, ((List<?>) Game.call(toasts, "toasts")).size());
    }

    @Test
    void malformedMessageIsLoggedAndTheNextOneApplies() throws Exception {
        // Truncated JSON, a message without an action, and an EQUIPMENT with an unparseable UUID
        // are each logged instead of breaking the handler.
        for (String bad : new String[]{"{\"action\":", "{\"message\":\"no action\"}", "{\"action\":\"EQUIPMENT\",\"player\":\"not-a-uuid\"}"}) {
            String output = server(bad);
            assertTrue(output.contains(ERROR), output);
        }
        // The next valid message is still applied.
        assertFalse(server("{\"action\":\"NOTICE\",\"message\":\"снова работает\"}").contains(ERROR));
        assertEquals("снова работает", mod("notice"));
    }
}
