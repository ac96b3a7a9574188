// Stand-in for Minecraft's PlayerRenderState: the local player as the first-person view needs it.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.entity.HumanoidArm;

public class PlayerRenderState {
    public HumanoidArm mainArm = HumanoidArm.RIGHT;
    public int lightCoords = 0xF000F0;
}
