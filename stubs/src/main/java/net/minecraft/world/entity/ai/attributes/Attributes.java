// Stand-in for Minecraft's Attributes: the scale attribute the mod sets.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> SCALE = Holder.direct(new Attribute("scale", 1.0));

    private Attributes() {}
}
