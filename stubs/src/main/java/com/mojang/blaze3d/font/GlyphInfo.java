// Stand-in for Mojang's GlyphInfo: how far a glyph advances the pen.
package com.mojang.blaze3d.font;

public interface GlyphInfo {
    float getAdvance();

    static GlyphInfo simple(float advance) {
        return () -> advance;
    }
}
