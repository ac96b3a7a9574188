// Stand-in for Minecraft's EntityModel: a model posed from a render state.
package net.minecraft.client.model;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public abstract class EntityModel<S extends EntityRenderState> {
    /**
     * Only a name is kept; Minecraft's EntityModel holds a root model part.
     */
    private final String name;

    protected EntityModel(String name) { this.name = name; }

    public String name() { return name; }
}
