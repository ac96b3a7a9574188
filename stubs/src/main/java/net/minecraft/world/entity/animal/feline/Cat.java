// Stand-in for Minecraft's Cat: a baby-capable animal.
package net.minecraft.world.entity.animal.feline;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Cat extends AgeableMob {

    public Cat(EntityType<? extends Cat> type, Level level) { super(type, level); }
}
