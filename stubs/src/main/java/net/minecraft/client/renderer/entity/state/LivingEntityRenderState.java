// Stand-in for Minecraft's LivingEntityRenderState: body and head rotation, scale and walk animation.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot, yRot, xRot;
    public float scale = 1F;
    public float walkAnimationPos, walkAnimationSpeed;
    public boolean isBaby;
}
