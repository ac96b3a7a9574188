/*
 * Exercises the client-side pets that follow players: creating the entity for an equipped pet, its
 * following and returning movement, the scale and variant taken from the equipment row or the
 * catalog, and its removal. The pet manager is read from the client's static PETS field, whose
 * active map is keyed by owner UUID and holds instances carrying the entity, its position, yaw and
 * returning flag. Equipment changes arrive as server EQUIPMENT messages and are checked after the
 * next tick. All tests share one game and start with a join.
 */
package xyz.tornedor.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PetTest {
    static final UUID MIRA = UUID.fromString("5f1e9a2c-3b7d-4c61-9a0e-2d4b8c6f1a02");

    @BeforeAll
    static void start() throws Exception {
        JsonObject state = Game.exampleState();
        JsonObject snapshot = state.getAsJsonObject("snapshot");
        // Steve wears the example's fox with no petScale on his row, so the catalog's 0.6 applies.
        snapshot.add("equipped", JsonParser.parseString("{\"PET\":31}"));
        snapshot.add("owned", JsonParser.parseString("[{\"instanceId\":31,\"cosmeticId\":\"pet_fox\",\"petVariant\":\"snow\"}]"));
        JsonArray catalog = snapshot.getAsJsonArray("catalog");
        // A cat without a scale, and a rabbit whose catalog scale of 0.1 is used by the clamping
        // test.
        catalog.add(JsonParser.parseString("{\"id\":\"pet_cat\",\"type\":\"PET\",\"petEntity\":\"minecraft:cat\"}"));
        catalog.add(JsonParser.parseString("{\"id\":\"pet_rabbit\",\"type\":\"PET\",\"petEntity\":\"minecraft:rabbit\",\"petScale\":0.1}"));
        Game.start(state);
    }

    @Test
    void equippedPetFollowsItsOwnerAndIsExtractedEachFrame() throws Exception {
        String frame = Game.run("join localhost", "tick", "render");
        Object pet = entity(steve());
        assertTrue((int) Game.call(pet, "getId") < 0);
        assertTrue((boolean) Game.call(pet, "isBaby") && (boolean) Game.call(pet, "isNoGravity") && (boolean) Game.call(pet, "isSilent"));
        // The extracted line must match exactly, so the pet is extracted in this frame at its
        // owner's origin.
        assertTrue(frame.contains("extracted minecraft:fox (minecraft:fox " + Game.call(pet, "getId") + ") at 0.00 0.00 0.00 body 0.0 walk 0.00/0.00 scale 0.30"), frame);
        assertNotNull(pet(MIRA));
        // The owner walks off 10 blocks: the fox runs after him and settles within the roam ring.
        frame = Game.run("move 10 0 0", "tick 40", "render");
        Object instance = pet(steve());
        Matcher line = Pattern.compile("extracted minecraft:fox \\(minecraft:fox " + Game.call(pet, "getId")
                + "\\) at (\\S+) 0.00 \\S+ body (\\S+) walk (\\S+)/(\\S+)").matcher(frame);
        assertTrue(line.find(), frame);
        assertEquals(String.format("%.1f %.2f %.2f", Game.field(instance, "yaw"), Game.field(instance, "animation"), Game.field(instance, "speed")),
                line.group(2) + " " + line.group(3) + " " + line.group(4));
        // After 40 ticks the fox is more than 3 blocks along x, on its way to the owner at 10.
        assertTrue(Double.parseDouble(line.group(1)) > 3, frame);
        Game.run("tick 200");
        // The roam ring is checked as within 4.5 of the owner at x 10, z 0; y stays at exactly 0.
        assertTrue(Math.abs((double) Game.field(instance, "x") - 10) < 4.5 && Math.abs((double) Game.field(instance, "z")) < 4.5);
        assertEquals(0.0, (double) Game.field(instance, "y"), 1e-9);
    }

    @Test
    void returnHasHysteresisAndFarOwnersPullThePetOver() throws Exception {
        // A new pet stands at its owner and idles for at least 18 ticks.
        Game.run("join localhost", "tick", "move 4.4 0 0", "tick");
        // At 4.4 blocks the pet has not started returning; 4.6 starts it.
        Object instance = pet(steve());
        assertFalse((boolean) Game.field(instance, "returning"));
        Game.run("move 4.6 0 0", "tick");
        assertTrue((boolean) Game.field(instance, "returning"));
        // Once returning, a distance of 3 keeps it returning while 2.3 stops it, so starting and
        // stopping use different distances.
        Game.run("move " + (x(instance) + 3) + " 0 0", "tick");
        assertTrue((boolean) Game.field(instance, "returning"));
        Game.run("move " + (x(instance) + 2.3) + " 0 0", "tick");
        assertFalse((boolean) Game.field(instance, "returning"));

        // At 31.9 blocks ahead the pet walks and stays more than 31 short; at 32.1 it is moved
        // straight onto the owner's x.
        double far = x(instance) + 31.9;
        Game.run("move " + far + " 0 0", "tick");
        assertTrue(x(instance) < far - 31);
        far = x(instance) + 32.1;
        Game.run("move " + far + " 0 0", "tick");
        assertEquals(far, x(instance));
        // Raising the owner 32.5 blocks pulls the pet up too, to 32.52, that is 0.02 above him.
        Game.run("move " + far + " 32.5 0", "tick");
        assertEquals(32.52, (double) Game.field(instance, "y"), 1e-9);
    }

    @Test
    void scaleFallsBackToTheCatalogAndIsClamped() throws Exception {
        Game.run("join localhost", "tick");
        assertEquals(0.6, scale(steve()), 1e-9);
        // A row's 3 is cut to 1.0 and 0.1 raised to 0.2, while 0 is ignored and the catalog's 0.6
        // applies.
        assertEquals(1.0, equip("pet_fox", "\"petScale\":3"), 1e-9);
        assertEquals(0.6, equip("pet_fox", "\"petScale\":0"), 1e-9);
        assertEquals(0.2, equip("pet_fox", "\"petScale\":0.1"), 1e-9);
        // The catalog's 0.1 is raised to 0.25 first.
        assertEquals(0.25, equip("pet_rabbit", "\"petScale\":-1"), 1e-9);
    }

    @Test
    void variantsAreLookedUpByPet() throws Exception {
        Game.run("join localhost", "tick");
        // The row variant snow gives SNOW; an unknown fox variant such as arctic gives RED.
        assertEquals("SNOW", variant("FOX_VARIANT").toString());
        equip("pet_fox", "\"petVariant\":\"arctic\"");
        assertEquals("RED", variant("FOX_VARIANT").toString());
        equip("pet_cat", "\"petVariant\":\"black\"");
        assertEquals("CatVariant[assetId=minecraft:entity/cat/black]", Game.call(variant("CAT_VARIANT"), "value").toString());
        // An unknown cat variant still yields black.
        equip("pet_cat", "\"petVariant\":\"nope\"");
        assertEquals("CatVariant[assetId=minecraft:entity/cat/black]", Game.call(variant("CAT_VARIANT"), "value").toString());
        equip("pet_rabbit", "\"petVariant\":\"gold\"");
        assertEquals("GOLD", variant("RABBIT_VARIANT").toString());
    }

    @Test
    void petGoesWhenHiddenOutOfRangeUnequippedDroppedOrLeft() throws Exception {
        Game.run("join localhost", "tick");
        Object mira = null;
        for (Object player : (Iterable<?>) Game.call(Game.field(Game.minecraft(), "level"), "players"))
            if (MIRA.equals(Game.call(player, "getUUID"))) mira = player;
        // Invisibility and spectator mode each remove MIRA's pet within a tick; switching them off
        // brings a pet back.
        for (String hide : new String[]{"setInvisible", "setSpectator"}) {
            Object pet = entity(MIRA);
            Game.call(mira, hide, true);
            Game.run("tick");
            assertGone(MIRA, pet);
            Game.call(mira, hide, false);
            Game.run("tick");
            assertNotNull(pet(MIRA));
        }
        Object pet = entity(MIRA);
        // 70 blocks away puts MIRA out of range; the move back returns to the origin for the later
        // steps.
        Game.run("move 70 0 0", "tick");
        assertGone(MIRA, pet);
        Game.run("move 0 0 0", "tick");

        pet = entity(steve());
        // A row with nothing equipped removes Steve's pet on the next tick.
        Game.run("server {\"action\":\"EQUIPMENT\",\"player\":\"" + steve() + "\",\"equipped\":{},\"owned\":[]}", "tick");
        assertGone(steve(), pet);
        // A snapshot whose catalog lacks the fox drops Mira's at once, before any tick.
        pet = entity(MIRA);
        Game.run("server {\"action\":\"SNAPSHOT\",\"catalog\":[]}");
        assertGone(MIRA, pet);

        // A fresh join brings MIRA's pet back, so the leave can be checked.
        Game.run("join localhost", "tick");
        Object level = Game.field(Game.minecraft(), "level");
        pet = entity(MIRA);
        Game.run("leave");
        // Leaving marks the entity removed and drops it from the level, not only from the active
        // map.
        assertTrue((boolean) Game.call(pet, "isRemoved"));
        assertNull(Game.call(level, "getEntity", Game.call(pet, "getId")));
    }

    private static UUID steve() throws Exception {
        // Steve is the local player; his UUID is taken from the running client.
        return (UUID) Game.call(Game.field(Game.minecraft(), "player"), "getUUID");
    }

    private static Object pet(UUID owner) throws Exception {
        Object pets = Game.field(Game.type("xyz.tornedor.cosmetics.client.AmiCosmeticsClient"), "PETS");
        // Null when the owner has no active pet.
        return ((Map<?, ?>) Game.field(pets, "active")).get(owner);
    }

    private static Object entity(UUID owner) throws Exception {
        return Game.field(pet(owner), "entity");
    }

    private static double x(Object instance) throws Exception {
        return (double) Game.field(instance, "x");
    }

    /** Steve's row becomes the given cosmetic with the given fields; returns the pet's scale attribute after a tick. */
    private static double equip(String cosmetic, String fields) throws Exception {
        // The row keeps instance 31 and changes only the cosmetic and its extra fields.
        Game.run("server {\"action\":\"EQUIPMENT\",\"player\":\"" + steve() + "\",\"equipped\":{\"PET\":31},\"owned\":[{\"instanceId\":31,"
                + "\"cosmeticId\":\"" + cosmetic + "\"," + fields + "}]}", "tick");
        return scale(steve());
    }

    private static double scale(UUID owner) throws Exception {
        // The pet's scale is read as the base value of its SCALE attribute.
        Object scale = Game.field(Game.type("net.minecraft.world.entity.ai.attributes.Attributes"), "SCALE");
        return (double) Game.call(Game.call(entity(owner), "getAttribute", scale), "getBaseValue");
    }

    private static Object variant(String component) throws Exception {
        // Reads a data component such as FOX_VARIANT off Steve's pet entity.
        return Game.call(entity(steve()), "get", Game.field(Game.type("net.minecraft.core.component.DataComponents"), component));
    }

    /**
     * A pet counts as gone only when it is off the active map, marked removed and no longer found
     * in the level by id.
     */
    private static void assertGone(UUID owner, Object pet) throws Exception {
        assertNull(pet(owner));
        assertTrue((boolean) Game.call(pet, "isRemoved"));
        assertNull(Game.call(Game.field(Game.minecraft(), "level"), "getEntity", Game.call(pet, "getId")));
    }
}
