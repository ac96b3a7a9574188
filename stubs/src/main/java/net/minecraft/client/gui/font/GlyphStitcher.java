// Stand-in for Minecraft's GlyphStitcher: packs glyph bitmaps row by row into 256x256 atlas textures.
package net.minecraft.client.gui.font;

import com.mojang.blaze3d.font.GlyphBitmap;
import com.mojang.blaze3d.font.GlyphInfo;
import com.mojang.blaze3d.font.UnbakedGlyph;
import com.mojang.blaze3d.textures.GpuTexture;

import net.minecraft.client.gui.font.glyphs.BakedGlyph;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;

public class GlyphStitcher implements UnbakedGlyph.Stitcher {
    private static final int SIZE = 256;
    private final Identifier texturePrefix;
    private GpuTexture atlas;
    private int atlases, x, y, rowHeight;

    public GlyphStitcher(TextureManager textureManager, Identifier texturePrefix) {
        // The texture manager is ignored and atlases are never registered with it, unlike
        // Minecraft's font textures.
        this.texturePrefix = texturePrefix;
    }

    @Override
    public BakedGlyph stitch(GlyphInfo info, GlyphBitmap bitmap) {
        int width = bitmap.getPixelWidth(), height = bitmap.getPixelHeight();
        if (width > SIZE || height > SIZE) return null;
        if (atlas == null || x + width > SIZE && y + rowHeight + height > SIZE) {
            atlas = new GpuTexture(texturePrefix + "/" + atlases++, SIZE, SIZE);
            x = y = rowHeight = 0;
        } else if (x + width > SIZE) {
            x = 0;
            y += rowHeight;
            rowHeight = 0;
        }
        bitmap.upload(x, y, atlas);
        BakedGlyph glyph = new BakedGlyph(info, atlas, x, y, width, height);
        x += width;
        rowHeight = Math.max(rowHeight, height);
        return glyph;
    }
}
