// Stand-in for Minecraft's FirstPersonHandsAndItemsRenderer: draws the local player's held items in first person.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class FirstPersonHandsAndItemsRenderer {
    private final ItemModelResolver itemModelResolver;
    private LocalPlayer player;

    public FirstPersonHandsAndItemsRenderer(ItemModelResolver itemModelResolver) { this.itemModelResolver = itemModelResolver; }

    /** Both hands of the local player; each hand pushes its own pose and pops it after its item. */
    public void submit(LocalPlayer player, PoseStack poseStack, SubmitNodeCollector collector) {
        this.player = player;
        PlayerRenderState playerState = new PlayerRenderState();
        playerState.mainArm = player.getMainArm();
        FirstPersonHandsAndItemsRenderState state = new FirstPersonHandsAndItemsRenderState();
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            // An empty hand is skipped, so no bare arm is drawn; Minecraft draws the main arm when
            // that hand is empty.
            if (stack.isEmpty()) continue;
            // Swing and equip progress are always 0 here, so the item never swings or lowers,
            // unlike in Minecraft.
            submitArmWithItem(playerState, state, player.getYRot(), player.getXRot(), hand, 0F, stack, 0F, poseStack, collector, playerState.lightCoords);
        }
    }

    private void submitArmWithItem(PlayerRenderState playerState, FirstPersonHandsAndItemsRenderState state, float yaw, float pitch,
                                   InteractionHand hand, float swingProgress, ItemStack stack, float equipProgress,
                                   PoseStack poseStack, SubmitNodeCollector collector, int light) {
        HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? playerState.mainArm : playerState.mainArm.getOpposite();
        poseStack.pushPose();
        poseStack.translate(arm == HumanoidArm.RIGHT ? 0.56F : -0.56F, -0.52F - equipProgress * 0.6F, -0.72F);
        ItemStackRenderState itemState = hand == InteractionHand.MAIN_HAND ? state.mainHandItem : state.offHandItem;
        itemModelResolver.updateForLiving(itemState, stack,
                arm == HumanoidArm.RIGHT ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND, player);
        itemState.submit(poseStack, collector, light, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }
}
