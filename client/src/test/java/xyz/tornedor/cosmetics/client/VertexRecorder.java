/*
 * Collects submissions as its superclass does, and also replays each custom geometry renderer
 * straight away against the submitted pose to record what it emits. The anonymous consumer writes
 * into the array made by the latest addVertex, so setColor, setUv and setLight must follow
 * addVertex for the same vertex.
 */
package xyz.tornedor.cosmetics.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;

/**
 * A collector that also keeps every custom vertex as {x, y, z, u, v, alpha, light}. Tests load it in the game's loader
 * ({@code Game.type}) and reach it by reflection only, like the game's own classes.
 */
public class VertexRecorder extends SubmitNodeCollector {
    /**
     * One list for the recorder's whole life, so vertices of several submissions pile up in call
     * order; slots a renderer never sets stay 0.
     */
    public final List<float[]> vertices = new ArrayList<>();

    @Override
    public void submitCustomGeometry(PoseStack pose, RenderType type, CustomGeometryRenderer renderer) {
        super.submitCustomGeometry(pose, type, renderer);
        renderer.render(pose.last(), new VertexConsumer() {
            private float[] vertex;
            @Override public VertexConsumer addVertex(float x, float y, float z) { vertices.add(vertex = new float[]{x, y, z, 0, 0, 0, 0}); return this; }
            @Override public VertexConsumer setColor(int red, int green, int blue, int alpha) { vertex[5] = alpha; return this; }
            @Override public VertexConsumer setUv(float u, float v) { vertex[3] = u; vertex[4] = v; return this; }
            @Override public VertexConsumer setOverlay(int overlay) { return this; }
            @Override public VertexConsumer setLight(int light) { vertex[6] = light; return this; }
            @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
        });
    }
}
