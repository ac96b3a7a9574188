// Stand-in for Minecraft's Parrot: a baby-capable animal with its variants.
package net.minecraft.world.entity.animal.parrot;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Parrot extends AgeableMob {
    public enum Variant { RED_BLUE, BLUE, GREEN, YELLOW_BLUE, GRAY }
    public Parrot(EntityType<? extends Parrot> type, Level level) { super(type, level); }
}
