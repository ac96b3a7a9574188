// Stand-in for Minecraft's DataComponents: the entity variant components the mod sets.
package net.minecraft.core.component;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.feline.CatVariant;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.entity.animal.frog.FrogVariant;
import net.minecraft.world.entity.animal.parrot.Parrot;
import net.minecraft.world.entity.animal.rabbit.Rabbit;
import net.minecraft.world.entity.animal.wolf.WolfVariant;

/**
 * Unlike Minecraft's component types, these are not registered, and as records they compare equal
 * by name, not by identity.
 */
public final class DataComponents {
    public static final DataComponentType<Holder<CatVariant>> CAT_VARIANT = new DataComponentType<>("cat/variant");
    public static final DataComponentType<Holder<WolfVariant>> WOLF_VARIANT = new DataComponentType<>("wolf/variant");
    public static final DataComponentType<Holder<FrogVariant>> FROG_VARIANT = new DataComponentType<>("frog/variant");
    public static final DataComponentType<Rabbit.Variant> RABBIT_VARIANT = new DataComponentType<>("rabbit/variant");
    public static final DataComponentType<Fox.Variant> FOX_VARIANT = new DataComponentType<>("fox/variant");
    public static final DataComponentType<Parrot.Variant> PARROT_VARIANT = new DataComponentType<>("parrot/variant");
    public static final DataComponentType<Axolotl.Variant> AXOLOTL_VARIANT = new DataComponentType<>("axolotl/variant");

    private DataComponents() {}
}
