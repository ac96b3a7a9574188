// Stand-in for Minecraft's WolfVariant: a data-driven variant, named by its texture.
package net.minecraft.world.entity.animal.wolf;

import net.minecraft.resources.Identifier;

public record WolfVariant(Identifier assetId) {
}
