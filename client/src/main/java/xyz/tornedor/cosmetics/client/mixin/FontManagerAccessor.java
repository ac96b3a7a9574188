/*
 * Exposes FontManager's private map of loaded font sets, keyed by font identifier, through a
 * generated getter that other client code can call.
 */
package xyz.tornedor.cosmetics.client.mixin;

import java.util.Map;

import net.minecraft.client.gui.font.FontManager;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(FontManager.class)
public interface FontManagerAccessor {
	@Accessor("fontSets")
	Map<Identifier, FontSet> amicosmetics$getFontSets();
}
