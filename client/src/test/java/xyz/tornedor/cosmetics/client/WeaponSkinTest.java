/*
 * Checks, by reflection into the game that Game starts, two things: selected skins replace held
 * swords and tools in every render route, and runtime item model files turn into the expected
 * faces, rotations and fallbacks. start runs once before both tests, so they share one running
 * game, with frost_pick chosen for the PICKAXE slot. Single models are drawn by render, which
 * sends a key through RuntimeWeaponAssets into a fresh VertexRecorder; vertices then reads that
 * recorder's list back by field name.
 */
package xyz.tornedor.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WeaponSkinTest {
    private static final String ASSETS = "xyz.tornedor.cosmetics.client.RuntimeWeaponAssets";

    @BeforeAll
    static void start() throws Exception {
        JsonObject state = Game.exampleState();
        // Must be set before Game.start takes the state; the first test expects this skin where
        // netherite_pickaxe is held offhand.
        state.getAsJsonObject("snapshot").getAsJsonObject("selectedItemSkins").addProperty("PICKAXE", "frost_pick");
        Game.start(state);
    }

    /** Job 14: the skin replaces the vanilla sword in third person, first person and the item-model route; each leaves the frame's pose stack empty. */
    @Test
    void selectedSkinsReplaceSwordsAndToolsOthersStayVanilla() throws Exception {
        Game.run("join localhost", "tick");
        hold("Alex", "DIAMOND_SWORD");
        hold("Mira", "DIAMOND_SWORD");
        String out = Game.run("hold diamond_sword", "hold netherite_pickaxe offhand", "render");
        for (String who : new String[]{"Steve", "first person", "Alex"}) {
            String line = Scene.line(out, who);
            // Drawn once: neither the vanilla sword nor another route's copy shows.
            assertEquals(2, line.split("item/frost_edge/0_frost_edge 24 vertices", -1).length, line);
            assertFalse(line.contains("diamond_sword"), line);
            // Alex was given only a sword, so the pickaxe skin is checked on the other two lines
            // alone.
            if (!who.equals("Alex")) assertTrue(line.contains("amicosmetics_runtime:item/frost_pick/"), line);
        }
        String mira = Scene.line(out, "Mira");
        assertTrue(mira.contains("item model minecraft:item/diamond_sword") && !mira.contains("amicosmetics_runtime:item"), mira);

        // The server marks the player it names with hellish_visio; the next render shows it on
        // Alex's line, while Steve switches to a stick.
        out = Game.run("server {\"action\":\"WEAPON_SKIN_STATE\",\"player\":\"5f1e9a2c-3b7d-4c61-9a0e-2d4b8c6f1a01\",\"skin\":\"hellish_visio\"}",
                "hold stick", "render");
        // The trailing space ends the match at the key, so a longer name starting with
        // builtin_hellish_visio would not pass.
        assertTrue(Scene.line(out, "Alex").contains("amicosmetics_runtime:item/builtin_hellish_visio "), out);
        for (String who : new String[]{"Steve", "first person"}) assertTrue(Scene.line(out, who).contains("item model minecraft:item/stick"), out);

        // Alex's SWORD slot is still frost_edge, which the wrapped item model would draw: the marked state draws
        // the weapon skin instead. A GUI item is neither marked nor replaced.
        Object resolver = Game.call(Game.minecraft(), "getItemModelResolver"), alex = Scene.player("Alex"), sword = Scene.stack("DIAMOND_SWORD");
        Object state = Scene.create("net.minecraft.client.renderer.item.ItemStackRenderState");
        Object collector = Scene.create("net.minecraft.client.renderer.SubmitNodeCollector");
        // A held context with Alex as owner marks the state with Alex's weapon skin, read back
        // through amicosmetics$skin.
        Game.call(resolver, "updateForLiving", state, sword, context("THIRD_PERSON_RIGHT_HAND"), alex);
        assertEquals("hellish_visio", Game.call(state, "amicosmetics$skin"));
        Game.call(state, "submit", Scene.create("com.mojang.blaze3d.vertex.PoseStack"), collector, 0, 0, 0);
        String drawn = (String) Game.call(collector, "summary");
        assertTrue(drawn.contains("builtin_hellish_visio") && !drawn.contains("frost_edge"), drawn);
        // The same state object is updated again, so the null shows that a GUI update clears the
        // earlier mark rather than just leaving it unset.
        Game.call(resolver, "updateForLiving", state, sword, context("GUI"), alex);
        assertNull(Game.call(state, "amicosmetics$skin"));
    }

    /** Faces, uv rotation, element rotation, texture fallbacks and the 512-element limit of runtime models. */
    @Test
    void modelFilesBecomeFacesRotationsAndFallbacks() throws Exception {
        Path pack = Game.dir.resolve("weapon-rules"), item = pack.resolve("assets/amicosmetics");
        for (String name : "cube turned tilted mixed many toomany".split(" ")) Scene.png(item.resolve("textures/item/" + name + ".png"), 16, 16);
        Scene.png(item.resolve("textures/item/present.png"), 2, 2);
        Scene.png(item.resolve("textures/item/huge.png"), 8193, 1);
        Scene.png(item.resolve("textures/item/giant.png"), 8193, 1);
        String box = "{\"from\":[0,0,0],\"to\":[16,16,16],\"faces\":{", flat = "],\"display\":{\"thirdperson_righthand\":{}}}";
        // Pairs of name and element text. In cube, replace applies to its own literal only, giving
        // all seven faces, inside included, a uv of 0,0 to 16,16. giant and orphan have an empty
        // element list; orphan has no texture and giant only an 8193 by 1 one.
        String[] models = {
                "cube", box + "\"north\":{},\"south\":{},\"west\":{},\"east\":{},\"up\":{},\"down\":{},\"inside\":{}}}".replace("{}", "{\"uv\":[0,0,16,16]}") + flat,
                "turned", turned(90) + "," + turned(180) + "," + turned(-90) + flat,
                "tilted", tilted("y") + "," + tilted("w") + flat,
                "mixed", box + "\"north\":{\"texture\":\"#a\"},\"south\":{\"texture\":\"#b\"},\"east\":{\"texture\":\"#c\"},\"west\":{\"texture\":\"#d\"}}}],"
                        + "\"textures\":{\"a\":\"amicosmetics:item/present\",\"b\":\"amicosmetics:item/absent\",\"c\":\"amicosmetics:item/huge\"}}",
                "giant", "]}", "orphan", "]}",
                "many", String.join(",", Collections.nCopies(512, turned(0))) + "]}",
                "toomany", String.join(",", Collections.nCopies(513, turned(0))) + "]}"};
        for (int i = 0; i < models.length; i += 2) Scene.write(item.resolve("models/item/" + models[i] + ".json"), "{\"elements\":[" + models[i + 1]);
        Game.call(Game.type(ASSETS), "reload", pack);

        // Top-left (uv 0,0) and bottom-right (uv 1,1) corners of each face as seen from outside; "inside" draws nothing.
        List<float[]> cube = vertices("cube");
        // Rows run north, south, west, east, up, down, as the coordinate fixed at ±0.5 shows; each
        // holds vertex 0 then vertex 2. Units 0..16 map to -0.5..0.5, e.g. 16/16 - 0.5 = 0.5, and
        // uv 0..16 to 0..1.
        float[][] corners = {
                {.5f, .5f, -.5f, -.5f, -.5f, -.5f}, {-.5f, .5f, .5f, .5f, -.5f, .5f}, {-.5f, .5f, -.5f, -.5f, -.5f, .5f},
                {.5f, .5f, .5f, .5f, -.5f, -.5f}, {-.5f, .5f, -.5f, .5f, .5f, .5f}, {-.5f, -.5f, .5f, .5f, -.5f, -.5f}};
        assertEquals(24, cube.size());
        for (int face = 0; face < 6; face++) {
            float[] c = corners[face];
            assertVertex(cube.get(face * 4), c[0], c[1], c[2], 0, 0);
            assertVertex(cube.get(face * 4 + 2), c[3], c[4], c[5], 1, 1);
        }
        // A face's rotation moves its uv corners clockwise: 90 puts the bottom-left one at the top left.
        List<float[]> turned = vertices("turned");
        // Vertices 0, 4 and 8 start the 90, 180 and -90 faces; uv 0..8 gives u 0..0.5. 180 brings
        // the bottom-right corner (.5, 1) to the top left, and -90, acting as 270, the top-right
        // one (.5, 0).
        assertVertex(turned.get(0), .5f, .5f, -.5f, 0, 1);
        assertVertex(turned.get(4), .5f, .5f, -.5f, .5f, 1);
        assertVertex(turned.get(8), .5f, .5f, -.5f, .5f, 0);
        // 90 degrees about y through the element's origin (the west edge); an unknown axis does not turn.
        List<float[]> tilted = vertices("tilted");
        // Unturned, vertex 0 sits at (0.5, 0.5, 0), which is 1 east and 0.5 up from the origin
        // (-0.5, 0, 0); a quarter turn about y takes it 1 north, to (-0.5, 0.5, -1).
        assertVertex(tilted.get(0), -.5f, .5f, -1f, 0, 0);
        assertVertex(tilted.get(4), .5f, .5f, 0f, 0, 0);

        // Only north finds its texture (a is present) and gets its own layer; b is absent, huge is
        // 8193 wide and d is undefined, so 3 faces × 4 = 12 vertices go to main.
        assertEquals("entity_cutout amicosmetics_runtime:item/mixed/a_present 4 vertices; entity_cutout amicosmetics_runtime:item/mixed/main 12 vertices",
                Game.call(render("mixed"), "summary"));
        for (String skipped : new String[]{"giant", "orphan"}) assertFalse((Boolean) Game.call(Game.type(ASSETS), "has", skipped), skipped);
        assertEquals(512 * 4, vertices("many").size());
        // Past 512 elements the model is an extruded sprite: front, back and the outline's 4 walls of the opaque image.
        assertEquals(8 + 4 * 16 * 4, vertices("toomany").size());
    }

    private static String turned(int rotation) {
        return "{\"from\":[0,0,0],\"to\":[16,16,16],\"faces\":{\"north\":{\"uv\":[0,0,8,16],\"rotation\":" + rotation + "}}}";
    }

    private static String tilted(String axis) {
        return "{\"from\":[8,0,8],\"to\":[16,16,16],\"rotation\":{\"angle\":90,\"axis\":\"" + axis + "\",\"origin\":[0,8,8]},"
                + "\"faces\":{\"north\":{\"uv\":[0,0,16,16]}}}";
    }

    /** x, y, z, u, v of one vertex. */
    private static void assertVertex(float[] vertex, float... expected) {
        // Compares only the first 5 slots, dropping alpha and light, within 1e-4; the whole array
        // is the failure message.
        assertArrayEquals(expected, Arrays.copyOf(vertex, 5), 1e-4F, Arrays.toString(vertex));
    }

    @SuppressWarnings("unchecked")
    private static List<float[]> vertices(String key) throws Exception {
        // The cast is only to List, a JDK type, since the recorder itself is reached by
        // reflection.
        return (List<float[]>) Game.field(render(key), "vertices");
    }

    private static Object render(String key) throws Exception {
        // A new recorder and pose stack on every call, so vertices of separate keys never mix and
        // each draw starts from identity matrices.
        Object recorder = Scene.create("xyz.tornedor.cosmetics.client.VertexRecorder");
        Game.call(Game.type(ASSETS), "render", Scene.create("com.mojang.blaze3d.vertex.PoseStack"), recorder, 0xF000F0, key,
                context("THIRD_PERSON_RIGHT_HAND"));
        return recorder;
    }

    private static Object context(String name) throws Exception {
        return Scene.constant("net.minecraft.world.item.ItemDisplayContext", name);
    }

    private static void hold(String player, String item) throws Exception {
        Game.call(Scene.player(player), "setItemInHand", Scene.constant("net.minecraft.world.InteractionHand", "MAIN_HAND"), Scene.stack(item));
    }
}
