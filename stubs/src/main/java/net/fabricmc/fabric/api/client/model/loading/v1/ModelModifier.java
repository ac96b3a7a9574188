// Stand-in for Fabric API's ModelModifier: the hook that replaces a baked item model.
package net.fabricmc.fabric.api.client.model.loading.v1;

import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.resources.Identifier;

public final class ModelModifier {
    private ModelModifier() {}

    public interface AfterBakeItem {
        ItemModel modifyModelAfterBake(ItemModel model, Context context);

        interface Context {
            Identifier itemId();
        }
    }
}
