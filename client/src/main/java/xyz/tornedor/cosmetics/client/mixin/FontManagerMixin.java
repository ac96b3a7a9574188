/*
 * Intercepts the raw font-set lookup at its head. When the requested id equals the badge font id,
 * it returns the runtime-built font set and cancels vanilla resolution. Every other id falls
 * through to vanilla unchanged.
 */
package xyz.tornedor.cosmetics.client.mixin;

import net.minecraft.client.gui.font.FontManager;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xyz.tornedor.cosmetics.client.RuntimeBadgeFont;

/**
 * Returns the runtime badge font set when the badge font id is requested.
 */
@Mixin(FontManager.class)
abstract class FontManagerMixin {
	@Inject(method = "getFontSetRaw", at = @At("HEAD"), cancellable = true)
	private void amicosmetics$runtimeBadges(final Identifier id,
			final CallbackInfoReturnable<FontSet> callback) {
		// Calling equals on the constant keeps a null id from throwing; it simply falls through to
		// vanilla.
		if (RuntimeBadgeFont.ID.equals(id)) {
			callback.setReturnValue(RuntimeBadgeFont.get());
		}
	}
}
