// Stand-in for Minecraft's Registries: the keys of the registries the mod looks up.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.animal.feline.CatVariant;
import net.minecraft.world.entity.animal.frog.FrogVariant;
import net.minecraft.world.entity.animal.wolf.WolfVariant;

public final class Registries {
    public static final ResourceKey<Registry<CatVariant>> CAT_VARIANT = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("cat_variant"));
    public static final ResourceKey<Registry<WolfVariant>> WOLF_VARIANT = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("wolf_variant"));
    public static final ResourceKey<Registry<FrogVariant>> FROG_VARIANT = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("frog_variant"));

    private Registries() {}
}
