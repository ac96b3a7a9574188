/*
 * Exposes Minecraft's private fontManager field so mod code can reach the client's FontManager.
 */
package xyz.tornedor.cosmetics.client.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.font.FontManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Minecraft.class)
public interface MinecraftFontAccessor {
	@Accessor("fontManager")
	FontManager amicosmetics$getFontManager();
}
