// Stand-in for Minecraft's FrogVariant: a data-driven variant, named by its texture.
package net.minecraft.world.entity.animal.frog;

import net.minecraft.resources.Identifier;

public record FrogVariant(Identifier assetId) {
}
