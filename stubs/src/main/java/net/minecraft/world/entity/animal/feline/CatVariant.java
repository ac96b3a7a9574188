// Stand-in for Minecraft's CatVariant: a data-driven variant, named by its texture.
package net.minecraft.world.entity.animal.feline;

import net.minecraft.resources.Identifier;

public record CatVariant(Identifier assetId) {
}
