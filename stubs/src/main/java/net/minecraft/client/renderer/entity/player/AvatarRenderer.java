// Stand-in for Minecraft's AvatarRenderer: draws players with their held items and cape.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.CapeLayer;
import net.minecraft.client.renderer.entity.layers.PlayerItemInHandLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class AvatarRenderer extends LivingEntityRenderer<Avatar, AvatarRenderState, PlayerModel> {
    public AvatarRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel(slim), 0.5F);
        // Only these two layers; Minecraft also adds armor, elytra, head, arrow and parrot layers.
        addLayer(new PlayerItemInHandLayer(this));
        addLayer(new CapeLayer(this));
    }

    @Override public AvatarRenderState createRenderState() { return new AvatarRenderState(); }

    @Override
    public Identifier getTextureLocation(AvatarRenderState state) { return state.skin.body().texturePath(); }

    @Override
    public void extractRenderState(Avatar avatar, AvatarRenderState state, float partialTick) {
        super.extractRenderState(avatar, state, partialTick);
        state.mainArm = avatar.getMainArm();
        ItemStack main = avatar.getMainHandItem(), off = avatar.getOffhandItem();
        state.rightHandItemStack = state.mainArm == HumanoidArm.RIGHT ? main : off;
        state.leftHandItemStack = state.mainArm == HumanoidArm.RIGHT ? off : main;
        state.rightArmPose = state.rightHandItemStack.isEmpty() ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
        state.leftArmPose = state.leftHandItemStack.isEmpty() ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
        context.getItemModelResolver().updateForLiving(state.rightHandItemState, state.rightHandItemStack, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, avatar);
        context.getItemModelResolver().updateForLiving(state.leftHandItemState, state.leftHandItemStack, ItemDisplayContext.THIRD_PERSON_LEFT_HAND, avatar);
        if (avatar instanceof ClientAvatarEntity client) state.skin = client.getSkin();
        // Only a cape texture is needed here; Minecraft also checks the player's cape part
        // setting.
        state.showCape = state.skin.cape() != null;
    }
}
