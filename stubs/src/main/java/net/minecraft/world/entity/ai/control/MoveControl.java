// Stand-in for Minecraft's MoveControl: nothing moves a client-side mob that has no wanted position.
package net.minecraft.world.entity.ai.control;

public class MoveControl {
    public void tick() {}
}
