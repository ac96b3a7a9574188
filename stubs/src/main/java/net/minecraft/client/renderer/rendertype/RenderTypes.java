// Stand-in for Minecraft's RenderTypes: the entity render types the mod and the stand-in renderers use.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private RenderTypes() {}

    public static RenderType entityCutout(Identifier texture) { return new RenderType("entity_cutout", texture); }
    public static RenderType entitySolid(Identifier texture) { return new RenderType("entity_solid", texture); }
    public static RenderType entityTranslucentEmissive(Identifier texture) { return new RenderType("entity_translucent_emissive", texture); }
}
