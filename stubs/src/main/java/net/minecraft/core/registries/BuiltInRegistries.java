// Stand-in for Minecraft's BuiltInRegistries: items and entity types.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>();
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();

    static {
        Items.bootstrap();
        EntityType.bootstrap();
    }

    private BuiltInRegistries() {}
}
