// Stand-in for Minecraft's BakedGlyph: a glyph's place in its atlas texture.
package net.minecraft.client.gui.font.glyphs;

import com.mojang.blaze3d.font.GlyphInfo;
import com.mojang.blaze3d.textures.GpuTexture;

public record BakedGlyph(GlyphInfo info, GpuTexture texture, int x, int y, int width, int height) {
}
