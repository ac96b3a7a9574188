// Stand-in for Minecraft's PlayerItemInHandLayer: the held-item layer of players.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

public class PlayerItemInHandLayer extends ItemInHandLayer<AvatarRenderState, PlayerModel> {
    public PlayerItemInHandLayer(RenderLayerParent<AvatarRenderState, PlayerModel> renderer) { super(renderer); }

    @Override
    protected void submitArmWithItem(AvatarRenderState state, ItemStackRenderState itemState, ItemStack stack, HumanoidArm arm,
                                     PoseStack poseStack, SubmitNodeCollector collector, int light) {
        // Always defers to the generic layer; Minecraft's draws a spyglass in use at the head
        // instead.
        super.submitArmWithItem(state, itemState, stack, arm, poseStack, collector, light);
    }
}
