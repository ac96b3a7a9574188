// Stand-in for Minecraft's Frog: a baby-capable animal with its animations.
package net.minecraft.world.entity.animal.frog;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Only the jump and croak animation states exist in this stub, unlike the game's Frog, which also
 * keeps others such as its tongue and swim-idle animation states.
 */
public class Frog extends AgeableMob {
    public final AnimationState jumpAnimationState = new AnimationState();
    public final AnimationState croakAnimationState = new AnimationState();
    public Frog(EntityType<? extends Frog> type, Level level) { super(type, level); }
}
