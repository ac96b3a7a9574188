/*
 * Adds badge glyphs to tab-list names. After vanilla computes the display name, it looks up the
 * player's title object by profile id and reads the selected prefix and suffix indices. It then
 * rebuilds the name as prefix glyph, space, name, space, suffix glyph. Any part whose index is
 * negative is left out.
 */
package xyz.tornedor.cosmetics.client.mixin;

import com.google.gson.JsonObject;

import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xyz.tornedor.cosmetics.client.AmiCosmeticsClient;
import xyz.tornedor.cosmetics.client.BadgeGlyph;

@Mixin(PlayerInfo.class)
abstract class TitleTabMixin {
	@Inject(method = "getTabListDisplayName", at = @At("RETURN"), cancellable = true)
	private void amicosmetics$titleInTab(final CallbackInfoReturnable<Component> callback) {
		final PlayerInfo self = (PlayerInfo) (Object) this;
		final JsonObject title = AmiCosmeticsClient.titles.get(self.getProfile().id());
		if (title == null) {
			return;
		}
		final int prefixIndex = BadgeGlyph.selected(title, "prefixIndex");
		final int suffixIndex = BadgeGlyph.selected(title, "suffixIndex");
		// With both indices negative the vanilla display name is returned untouched.
		if (prefixIndex < 0 && suffixIndex < 0) {
			return;
		}
		final Component vanilla = callback.getReturnValue();
		final String name = self.getProfile().name();
		MutableComponent out = Component.empty();
		if (prefixIndex >= 0) {
			out = out.copy().append(BadgeGlyph.component(prefixIndex)).append(Component.literal(" "));
		}
		// A null vanilla name falls back to the profile name; e.g. prefix index 3 with a negative
		// suffix yields glyph 3, a space, then the name.
		out = out.copy().append(vanilla != null ? vanilla : Component.literal(name));
		if (suffixIndex >= 0) {
			out = out.copy().append(Component.literal(" ")).append(BadgeGlyph.component(suffixIndex));
		}
		callback.setReturnValue(out);
	}
}
