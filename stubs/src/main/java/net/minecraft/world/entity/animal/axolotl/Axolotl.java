// Stand-in for Minecraft's Axolotl: a baby-capable animal with its variants and animations.
package net.minecraft.world.entity.animal.axolotl;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Axolotl extends AgeableMob {
    public final AnimationState walkAnimationState = new AnimationState();
    public final AnimationState idleOnGroundAnimationState = new AnimationState();

    public enum Variant { LUCY, WILD, GOLD, CYAN, BLUE }
    public Axolotl(EntityType<? extends Axolotl> type, Level level) { super(type, level); }
}
