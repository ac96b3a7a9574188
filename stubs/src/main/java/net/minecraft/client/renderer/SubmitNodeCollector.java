// Stand-in for Minecraft's SubmitNodeCollector: records what is submitted for drawing, counting custom vertices.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

public class SubmitNodeCollector {
    private final List<String> submitted = new ArrayList<>();

    /**
     * The renderer runs at once against a consumer that only counts vertices; Minecraft's
     * collector queues the geometry to draw later.
     */
    public void submitCustomGeometry(PoseStack pose, RenderType type, CustomGeometryRenderer renderer) {
        int[] vertices = {0};
        renderer.render(pose.last(), new VertexConsumer() {
            @Override public VertexConsumer addVertex(float x, float y, float z) { vertices[0]++; return this; }
            @Override public VertexConsumer setColor(int red, int green, int blue, int alpha) { return this; }
            @Override public VertexConsumer setUv(float u, float v) { return this; }
            @Override public VertexConsumer setOverlay(int overlay) { return this; }
            @Override public VertexConsumer setLight(int light) { return this; }
            @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
        });
        submitted.add(type.name() + " " + texture(type.texture()) + " " + vertices[0] + " vertices");
    }

    /** A vanilla item model. */
    public void submitItem(PoseStack pose, Identifier model, int light, int overlay) {
        submitted.add("item model " + model);
    }

    /** A part of an entity model drawn with one texture. */
    public void submitModelPart(String part, RenderType type) {
        submitted.add("model " + part + " " + type.name() + " " + texture(type.texture()));
    }

    /** The game's own textures are always there; a mod's must be registered or shipped. */
    private static String texture(Identifier id) {
        boolean found = id.getNamespace().equals(Identifier.DEFAULT_NAMESPACE) || Minecraft.getInstance().getTextureManager().exists(id);
        return id + (found ? "" : " (MISSING)");
    }

    public List<String> submitted() { return List.copyOf(submitted); }
    public String summary() { return submitted.isEmpty() ? "nothing" : String.join("; ", submitted); }

    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }
}
