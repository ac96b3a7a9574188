// Stand-in for Minecraft's Bee: a baby-capable animal.
package net.minecraft.world.entity.animal.bee;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Bee extends AgeableMob {

    public Bee(EntityType<? extends Bee> type, Level level) { super(type, level); }
}
