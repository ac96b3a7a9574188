// Stand-in for Minecraft's HumanoidModel: a body with two arms that hold items.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.world.entity.HumanoidArm;

public class HumanoidModel<S extends ArmedEntityRenderState> extends EntityModel<S> {
    public HumanoidModel(String name) { super(name); }

    /** Moves to the shoulder of the arm and swings with the walk. */
    public void translateToHand(S state, HumanoidArm arm, PoseStack pose) {
        // Fixed shoulder offsets replace Minecraft's, which applies the arm model part's own pose.
        pose.translate((arm == HumanoidArm.RIGHT ? -5F : 5F) / 16F, 2F / 16F, 0F);
        float swing = (float) Math.cos(state.walkAnimationPos * 0.6662F + (arm == HumanoidArm.RIGHT ? Math.PI : 0)) * state.walkAnimationSpeed;
        pose.rotate(Axis.XP.rotation(swing));
    }

    public enum ArmPose { EMPTY, ITEM, BLOCK, BOW_AND_ARROW }
}
