// Stand-in for Minecraft's Fox: a baby-capable animal with its variants.
package net.minecraft.world.entity.animal.fox;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Fox extends AgeableMob {
    public enum Variant { RED, SNOW }
    public Fox(EntityType<? extends Fox> type, Level level) { super(type, level); }
}
