// Stand-in for Fabric API's ModelLoadingPlugin: mods change baked item models through it.
package net.fabricmc.fabric.api.client.model.loading.v1;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.resources.Identifier;

public interface ModelLoadingPlugin {
    List<ModelLoadingPlugin> PLUGINS = new ArrayList<>();

    void initialize(Context pluginContext);

    static void register(ModelLoadingPlugin plugin) { PLUGINS.add(plugin); }

    /** Runs every plugin's after-bake modifiers on one item model, as each bake does. */
    static ItemModel modifyItemModelAfterBake(ItemModel model, Identifier itemId) {
        for (ModelLoadingPlugin plugin : PLUGINS) {
            Event<ModelModifier.AfterBakeItem> event = new Event<>(listeners -> (current, context) -> {
                for (ModelModifier.AfterBakeItem listener : listeners) current = listener.modifyModelAfterBake(current, context);
                return current;
            });
            // Each plugin is initialized afresh, with a new event, for every model passed in;
            // Fabric initializes plugins once per model reload.
            plugin.initialize(() -> event);
            model = event.invoker().modifyModelAfterBake(model, () -> itemId);
        }
        return model;
    }

    interface Context {
        Event<ModelModifier.AfterBakeItem> modifyItemModelAfterBake();
    }
}
