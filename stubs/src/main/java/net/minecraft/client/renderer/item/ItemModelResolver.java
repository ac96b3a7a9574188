// Stand-in for Minecraft's ItemModelResolver: updates render states from the baked item models.
package net.minecraft.client.renderer.item;

import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Finds the model by the item's registry key; Minecraft finds it by the stack's item model
 * component, which can name a different model.
 */
public class ItemModelResolver {
    private final ModelManager modelManager;

    public ItemModelResolver(ModelManager modelManager) { this.modelManager = modelManager; }

    public void updateForLiving(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context, LivingEntity entity) {
        updateForTopItem(state, stack, context, entity.level(), entity, entity.getId() + context.ordinal());
    }

    public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context, Level level,
                                 ItemOwner owner, int seed) {
        state.clear();
        if (stack.isEmpty()) return;
        Map<net.minecraft.resources.Identifier, ItemModel> models = modelManager.itemModels();
        ItemModel model = models.get(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        if (model != null) model.update(state, stack, this, context, level instanceof ClientLevel client ? client : null, owner, seed);
    }
}
