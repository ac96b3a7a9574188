// Stand-in for Minecraft's Rabbit: a baby-capable animal with its variants.
package net.minecraft.world.entity.animal.rabbit;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Rabbit extends AgeableMob {
    public enum Variant { BROWN, WHITE, BLACK, WHITE_SPLOTCHED, GOLD, SALT, EVIL }
    public Rabbit(EntityType<? extends Rabbit> type, Level level) { super(type, level); }
}
