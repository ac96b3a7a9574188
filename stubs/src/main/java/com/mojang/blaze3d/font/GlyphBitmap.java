// Stand-in for Mojang's GlyphBitmap: a glyph's pixels, uploaded into an atlas.
package com.mojang.blaze3d.font;

import com.mojang.blaze3d.textures.GpuTexture;

public interface GlyphBitmap {
    int getPixelWidth();

    int getPixelHeight();

    float getBearingTop();

    float getOversample();

    boolean isColored();

    void upload(int x, int y, GpuTexture texture);
}
