// Stand-in for Minecraft's baked item model: one layer with the item's own model.
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public record BasicItemModel(Identifier model) implements ItemModel {
    @Override
    public void update(ItemStackRenderState output, ItemStack stack, ItemModelResolver resolver, ItemDisplayContext displayContext,
                       ClientLevel level, ItemOwner owner, int seed) {
        output.newLayer().setItemModel(model);
    }
}
