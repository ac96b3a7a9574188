/*
 * Renders the joined world and checks capes and auras two ways: through the printed render lines
 * of each player and through the vertices an aura layer writes. It also checks the particles
 * spawned around aura and pet owners, and which pack files RuntimeAuraAssets and RuntimeCapeAssets
 * accept. Preview ids are set on the client's static fields and reset right after the render they
 * affect, so later tests see no preview. The vertex checks extract ALEX's render state, force its
 * age and light, and submit it into a fresh VertexRecorder.
 */
package xyz.tornedor.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CapeAuraTest {
    private static final String CLIENT = "xyz.tornedor.cosmetics.client.AmiCosmeticsClient";
    /**
     * Both frost_aura layers as they appear in one player's render line, in layer order.
     */
    private static final String AURA = "entity_translucent_emissive amicosmetics_runtime:aura/frost_aura_0 4 vertices; "
            + "entity_translucent_emissive amicosmetics_runtime:aura/frost_aura_1 4 vertices";

    @BeforeAll
    static void start() throws Exception {
        Game.start(Game.exampleState());
    }

    /** Job 15: the equipped cape, or the local player's previewed one, is the texture the pack registered. */
    @Test
    void equippedAndPreviewedCapesUseThePackTexture() throws Exception {
        String cape = "model cape entity_solid amicosmetics:textures/entity/cape/ember_cape.png";
        String out = Game.run("join localhost", "tick", "render");
        assertTrue(Scene.line(out, "Alex").contains(cape + ";"), out);
        assertFalse(Scene.line(out, "Steve").contains("model cape"), out);
        // With previewCapeId set, the local player, Steve, draws that cape even though he has none
        // equipped.
        Scene.set(Game.type(CLIENT), "previewCapeId", "ember_cape");
        out = Game.run("render");
        // Reset before the assertions, so a failing assertion cannot leave the preview set for
        // later tests.
        Scene.set(Game.type(CLIENT), "previewCapeId", null);
        assertTrue(Scene.line(out, "Steve").endsWith(cape), out);
        assertFalse(Scene.line(out, "Mira").contains("model cape"), out);
    }

    /** Job 16: aura layers near visible players, the local preview, and particles for other auras and undefined pets. */
    @Test
    void auraLayersAndParticles() throws Exception {
        String out = Game.run("join localhost", "tick", "render");
        assertTrue(Scene.line(out, "Alex").contains(AURA), out);
        assertFalse(Scene.line(out, "Mira").contains("aura/"), out);
        Object alex = Scene.player("Alex");
        // Invisibility alone must drop the aura layers from Alex's line.
        Game.call(alex, "setInvisible", true);
        assertFalse(Scene.line(Game.run("render"), "Alex").contains("aura/"));
        Game.call(alex, "setInvisible", false);
        Scene.set(Game.type(CLIENT), "previewAuraId", "frost_aura");
        // Moving the local player 40 blocks away puts Alex out of range while Steve's own preview
        // still draws; moving back returns him to the origin for later steps.
        out = Game.run("move 40 0 0", "render", "move 0 0 0");
        Scene.set(Game.type(CLIENT), "previewAuraId", null);
        assertFalse(Scene.line(out, "Alex").contains("aura/"), out);
        assertTrue(Scene.line(out, "Steve").contains(AURA), out);

        // Every sixth tick: a portal particle circles Alex's frost aura (any aura but the flame one); Mira's fox has a
        // catalog definition, a pet without one gets reverse portal particles.
        out = Game.run("tick 6");
        // Splitting gives one more piece than there are matches, so 2 means exactly one portal
        // particle in six ticks.
        assertEquals(2, out.split("\\[particle] portal at ", -1).length, out);
        assertFalse(out.contains("reverse_portal"), out);
        // Gives MIRA pet instance 21 as ghost_pet, a cosmetic with no catalog definition.
        out = Game.run("server {\"action\":\"EQUIPMENT\",\"player\":\"5f1e9a2c-3b7d-4c61-9a0e-2d4b8c6f1a02\",\"equipped\":{\"PET\":21},"
                + "\"owned\":[{\"instanceId\":21,\"cosmeticId\":\"ghost_pet\"}]}", "tick 6");
        assertTrue(out.contains("[particle] reverse_portal at -"), out);
    }

    /** A bad layer rejects its whole aura; capes must be 2:1; a layer shows its frame, opacity and light. */
    @Test
    void packFilesAreCheckedAndAuraLayersFollowTicks() throws Exception {
        Game.run("join localhost", "tick");
        // The rule cases live in their own pack folder under the game dir, so the example pack
        // stays untouched.
        Path pack = Game.dir.resolve("aura-rules"), auras = pack.resolve("assets/amicosmetics/auras");
        String good = "{\"type\":\"billboard\",\"texture\":\"sheet.png\",\"frames\":4,\"frame_time\":2,\"sequence\":[3,1],\"opacity\":0.5,\"fullbright\":false}";
        // Each case is an aura id and the layers that follow the good billboard; only frost_aura
        // must load. The others add an unknown type, 3 frames on a 16-pixel-high sheet, sequence
        // index 4 with 4 frames, a texture name that differs in case, and four copies of the good
        // layer.
        String[][] cases = {
                {"frost_aura", good + ",{\"type\":\"ground\",\"texture\":\"sheet.png\"}"},
                {"bad_type", good + ",{\"type\":\"halo\",\"texture\":\"sheet.png\"}"},
                {"bad_frames", good + ",{\"type\":\"ground\",\"texture\":\"sheet.png\",\"frames\":3}"},
                {"bad_sequence", good + ",{\"type\":\"ground\",\"texture\":\"sheet.png\",\"frames\":4,\"sequence\":[0,4]}"},
                {"bad_texture", good + ",{\"type\":\"ground\",\"texture\":\"Sheet.png\"}"},
                {"four_layers", good + "," + good + "," + good + "," + good}};
        for (String[] aura : cases) {
            // Every case gets the same 4×16 sheet, so only its aura.json differs.
            Scene.png(auras.resolve(aura[0] + "/sheet.png"), 4, 16);
            Scene.write(auras.resolve(aura[0] + "/aura.json"), "{\"layers\":[" + aura[1] + "]}");
        }
        Path capes = pack.resolve("assets/amicosmetics/textures/entity/cape");
        // 128×64 and 32×16 are both 2:1 while 64×64 is not, yet only wide must load, so the ratio
        // alone does not decide.
        Scene.png(capes.resolve("wide.png"), 128, 64);
        Scene.png(capes.resolve("square.png"), 64, 64);
        Scene.png(capes.resolve("tiny.png"), 32, 16);
        Class<?> auraAssets = Game.type("xyz.tornedor.cosmetics.client.RuntimeAuraAssets");
        Class<?> capeAssets = Game.type("xyz.tornedor.cosmetics.client.RuntimeCapeAssets");
        Game.call(auraAssets, "reload", pack);
        Game.call(capeAssets, "reload", pack);
        // An aura lookup must return null for every case except frost_aura.
        for (String[] aura : cases) assertEquals(aura[0].equals("frost_aura"), Game.call(auraAssets, "aura", aura[0]) != null, aura[0]);
        for (String cape : "wide square tiny".split(" ")) assertEquals(cape.equals("wide"), Game.call(capeAssets, "texture", cape) != null, cape);

        // Alex wears frost_aura: at age 4 the billboard shows sequence[(4 / 2) % 2] = frame 3 of 4, at age 2 frame 1.
        List<float[]> at4 = auraVertices(4), at2 = auraVertices(2);
        // Each layer is one quad, so two layers give eight vertices: 1 and 2 are billboard
        // corners, 5 and 6 ground corners.
        assertEquals(8, at4.size());
        // Frame 3 of 4 spans v .75 to 1; opacity 0.5 becomes alpha 128; without fullbright the
        // forced light 0 passes through.
        assertArrayEquals(new float[]{1, .75f, 128, 0}, uvAlphaLight(at4.get(1), at4.get(2)));
        // Age 2 gives sequence[(2 / 2) % 2] = frame 1, spanning v .25 to .5.
        assertArrayEquals(new float[]{.5f, .25f, 128, 0}, uvAlphaLight(at2.get(1), at2.get(2)));
        // The ground layer keeps its defaults: one frame, opaque, fullbright.
        assertArrayEquals(new float[]{1, 0, 255, 0xF000F0}, uvAlphaLight(at4.get(5), at4.get(6)));
    }

    /** v of a bottom and a top corner, then the alpha and light of the layer. */
    private static float[] uvAlphaLight(float[] bottom, float[] top) {
        // v comes from index 4 of both corners, alpha and light from indices 5 and 6 of the top
        // corner only.
        return new float[]{bottom[4], top[4], top[5], top[6]};
    }

    @SuppressWarnings("unchecked")
    private static List<float[]> auraVertices(float age) throws Exception {
        Object dispatcher = Game.call(Game.minecraft(), "getEntityRenderDispatcher");
        Object state = Game.call(dispatcher, "extractEntity", Scene.player("Alex"), 1F);
        // Forcing the age and a zero light makes the chosen frame and the non-fullbright light
        // depend on the test alone.
        Scene.set(state, "ageInTicks", age);
        Scene.set(state, "lightCoords", 0);
        // A fresh recorder on each call, so the returned list holds only this submission's
        // vertices.
        Object recorder = Scene.create("xyz.tornedor.cosmetics.client.VertexRecorder");
        Game.call(dispatcher, "submit", state, Scene.create("com.mojang.blaze3d.vertex.PoseStack"), recorder);
        return (List<float[]>) Game.field(recorder, "vertices");
    }
}
