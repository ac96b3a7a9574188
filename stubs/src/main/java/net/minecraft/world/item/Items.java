// Stand-in for Minecraft's Items: the swords, tools, eggs and tags the mod and the console use.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = register("air");
    public static final Item WOODEN_SWORD = register("wooden_sword");
    public static final Item STONE_SWORD = register("stone_sword");
    public static final Item IRON_SWORD = register("iron_sword");
    public static final Item GOLDEN_SWORD = register("golden_sword");
    public static final Item DIAMOND_SWORD = register("diamond_sword");
    public static final Item NETHERITE_SWORD = register("netherite_sword");
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe");
    public static final Item NETHERITE_AXE = register("netherite_axe");
    public static final Item NETHERITE_SHOVEL = register("netherite_shovel");
    public static final Item NETHERITE_HOE = register("netherite_hoe");
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe");
    public static final Item IRON_AXE = register("iron_axe");
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying");
    public static final Item NAME_TAG = register("name_tag");
    public static final Item STICK = register("stick");
    public static final Item WOLF_SPAWN_EGG = register("wolf_spawn_egg");
    public static final Item RABBIT_SPAWN_EGG = register("rabbit_spawn_egg");
    public static final Item FOX_SPAWN_EGG = register("fox_spawn_egg");
    public static final Item PARROT_SPAWN_EGG = register("parrot_spawn_egg");
    public static final Item BEE_SPAWN_EGG = register("bee_spawn_egg");
    public static final Item AXOLOTL_SPAWN_EGG = register("axolotl_spawn_egg");
    public static final Item FROG_SPAWN_EGG = register("frog_spawn_egg");
    public static final Item CAT_SPAWN_EGG = register("cat_spawn_egg");

    private Items() {}

    /** Runs the registrations above. */
    public static void bootstrap() {}

    private static Item register(String name) {
        // Each entry is a bare Item with no properties, and the spawn eggs are not SpawnEggItem as
        // in the game.
        return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(name), new Item());
    }
}
