// Stand-in for Minecraft's Wolf: a baby-capable animal.
package net.minecraft.world.entity.animal.wolf;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Wolf extends AgeableMob {

    public Wolf(EntityType<? extends Wolf> type, Level level) { super(type, level); }
}
