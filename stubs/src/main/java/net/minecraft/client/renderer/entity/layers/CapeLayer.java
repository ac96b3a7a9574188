// Stand-in for Minecraft's CapeLayer: draws the skin's cape texture when the cape shows.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;

public class CapeLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    public CapeLayer(RenderLayerParent<AvatarRenderState, PlayerModel> renderer) { super(renderer); }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, AvatarRenderState state, float yRot, float xRot) {
        // Unlike Minecraft's layer, the cape is drawn even when an elytra is worn.
        if (state.isInvisible || !state.showCape || state.skin.cape() == null) return;
        collector.submitModelPart("cape", RenderTypes.entitySolid(state.skin.cape().texturePath()));
    }
}
