// Stand-in for Minecraft's FontManager: the font sets by font id.
package net.minecraft.client.gui.font;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;

public class FontManager {
    private final Map<Identifier, FontSet> fontSets = new HashMap<>();
    private final FontSet missingFontSet;

    public FontManager(TextureManager textureManager) {
        missingFontSet = new FontSet(new GlyphStitcher(textureManager, Identifier.withDefaultNamespace("missing")));
        // Only this default set exists; Minecraft loads font sets from resource packs.
        fontSets.put(Identifier.withDefaultNamespace("default"), new FontSet(new GlyphStitcher(textureManager, Identifier.withDefaultNamespace("default"))));
    }

    public FontSet getFontSetRaw(Identifier id) {
        return fontSets.getOrDefault(id, missingFontSet);
    }
}
