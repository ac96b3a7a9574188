// Stand-in for Minecraft's ItemStackRenderState: the resolved layers of one item for one frame.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;

public class ItemStackRenderState {
    private final List<LayerRenderState> layers = new ArrayList<>();
    private final List<Object> modelIdentity = new ArrayList<>();
    private boolean animated;
    private boolean oversizedInGui;

    public void clear() {
        layers.clear();
        modelIdentity.clear();
        animated = false;
        oversizedInGui = false;
    }

    public boolean isEmpty() { return layers.isEmpty(); }
    public LayerRenderState newLayer() {
        LayerRenderState layer = new LayerRenderState();
        layers.add(layer);
        return layer;
    }

    public void setAnimated() { animated = true; }
    public boolean isAnimated() { return animated; }
    public void setOversizedInGui(boolean oversized) { oversizedInGui = oversized; }
    public boolean isOversizedInGui() { return oversizedInGui; }
    public void appendModelIdentityElement(Object element) { modelIdentity.add(element); }
    public List<Object> modelIdentity() { return List.copyOf(modelIdentity); }

    /**
     * outlineColor is dropped here; Minecraft hands it, along with foil and tint, to each layer.
     */
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
        for (LayerRenderState layer : layers) layer.submit(poseStack, collector, light, overlay);
    }

    public static final class LayerRenderState {
        private Identifier model;
        private SpecialModelRenderer<Object> specialRenderer;
        private Object argument;

        public void setItemModel(Identifier model) { this.model = model; }

        @SuppressWarnings("unchecked")
        public <T> void setupSpecialModel(SpecialModelRenderer<T> renderer, T argument) {
            this.specialRenderer = (SpecialModelRenderer<Object>) renderer;
            this.argument = argument;
        }

        void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay) {
            // Foil is always off and the colour always -1 here, whatever the stack; Minecraft
            // passes the stack's foil and the outline colour.
            if (specialRenderer != null) specialRenderer.submit(argument, poseStack, collector, light, overlay, false, -1);
            else if (model != null) collector.submitItem(poseStack, model, light, overlay);
        }
    }
}
