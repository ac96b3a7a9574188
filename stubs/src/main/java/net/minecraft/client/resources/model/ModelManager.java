// Stand-in for Minecraft's ModelManager: bakes one model per item, then lets model loading plugins wrap it.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.minecraft.client.renderer.item.BasicItemModel;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class ModelManager {
    private Map<Identifier, ItemModel> itemModels = Map.of();

    public void reload() {
        Map<Identifier, ItemModel> baked = new HashMap<>();
        for (Identifier item : BuiltInRegistries.ITEM.keySet()) {
            // Every item gets a plain model at item/<path>, and no items definition file is read,
            // unlike Minecraft.
            ItemModel model = new BasicItemModel(Identifier.fromNamespaceAndPath(item.getNamespace(), "item/" + item.getPath()));
            baked.put(item, ModelLoadingPlugin.modifyItemModelAfterBake(model, item));
        }
        itemModels = baked;
    }

    public Map<Identifier, ItemModel> itemModels() { return itemModels; }
}
