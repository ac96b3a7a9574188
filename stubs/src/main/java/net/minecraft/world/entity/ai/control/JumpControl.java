// Stand-in for Minecraft's JumpControl: a jump asked for is used up on the next tick.
package net.minecraft.world.entity.ai.control;

public class JumpControl {
    private boolean jump;

    public void jump() { jump = true; }
    /**
     * Only clears the flag; the game's tick also sets the mob jumping.
     */
    public void tick() { jump = false; }
}
