// Stand-in for Minecraft's FontSet: the glyphs of one font, baked on first use from its providers.
package net.minecraft.client.gui.font;

import com.mojang.blaze3d.font.GlyphProvider;
import com.mojang.blaze3d.font.UnbakedGlyph;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.font.glyphs.BakedGlyph;

public class FontSet {
    private final GlyphStitcher stitcher;
    private final Map<Integer, BakedGlyph> baked = new HashMap<>();
    private List<GlyphProvider.Conditional> providers = List.of();
    private Set<FontOption> options = Set.of();

    public FontSet(GlyphStitcher stitcher) { this.stitcher = stitcher; }

    public void reload(List<GlyphProvider.Conditional> providers, Set<FontOption> options) {
        this.providers = List.copyOf(providers);
        this.options = Set.copyOf(options);
        baked.clear();
    }

    /** The first active provider that has the code point supplies it; null when none does. */
    public BakedGlyph getGlyph(int codepoint) {
        return baked.computeIfAbsent(codepoint, point -> {
            for (GlyphProvider.Conditional conditional : providers) {
                if (!conditional.filter().apply(options)) continue;
                UnbakedGlyph glyph = conditional.provider().getGlyph(point);
                if (glyph != null) return glyph.bake(stitcher);
            }
            // This stub caches and returns null, whereas Minecraft's FontSet falls back to its
            // missing-glyph box.
            return null;
        });
    }
}
