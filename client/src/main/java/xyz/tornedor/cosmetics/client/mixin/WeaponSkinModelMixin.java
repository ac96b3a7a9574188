/*
 * Marks item render states that should show a runtime weapon skin. Both resolver entry points, for
 * living owners and for top items, funnel at their tail into one static routine. That routine
 * first clears any old marking on the state. It then writes the selected skin and context only for
 * a non-empty sword, held in a first- or third-person hand context, by a Player with a selected
 * skin. ItemStackRenderStateMixin reads that marking when the state is submitted.
 */
package xyz.tornedor.cosmetics.client.mixin;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xyz.tornedor.cosmetics.client.RuntimeWeaponAssets;
import xyz.tornedor.cosmetics.client.RuntimeWeaponLayer;
import xyz.tornedor.cosmetics.client.RuntimeWeaponState;

/**
 * Marks item render states of swords held by players with the selected runtime
 * weapon skin, so that the state's submit can render the skin instead.
 */
@Mixin(ItemModelResolver.class)
public abstract class WeaponSkinModelMixin {
	/**
	 * Each one-shot flag is static and covers one log line: the first successful marking, and the
	 * first entry into each of the two resolver hooks.
	 */
	@Unique
	private static boolean amicosmetics$reportedMark;

	@Unique
	private static boolean amicosmetics$reportedLivingEntry;

	@Unique
	private static boolean amicosmetics$reportedTopEntry;

	//@formatter:off
	@Inject(method = "updateForLiving", at = @At("TAIL"))
	private void amicosmetics$mark(final ItemStackRenderState state, final ItemStack stack,
								   final ItemDisplayContext context, final LivingEntity owner,
								   final CallbackInfo ci) {
		//@formatter:on
		if (!amicosmetics$reportedLivingEntry) {
			amicosmetics$reportedLivingEntry = true;
			System.out.println("[AmiCosmetics/DIAG] ENTER updateForLiving context=" + context);
		}
		amicosmetics$apply(state, stack, context, owner, "living");
	}

	// Same marking for items resolved through updateForTopItem.
	//@formatter:off
	@Inject(method = "updateForTopItem", at = @At("TAIL"))
	private void amicosmetics$markTop(final ItemStackRenderState state, final ItemStack stack,
									 final ItemDisplayContext context, final Level level,
									 final ItemOwner owner, final int seed, final CallbackInfo ci) {
		//@formatter:on
		if (!amicosmetics$reportedTopEntry) {
			amicosmetics$reportedTopEntry = true;
			System.out.println("[AmiCosmetics/DIAG] ENTER updateForTopItem context=" + context);
		}
		// Top-item owners are converted with asLivingEntity; a null owner, or one that converts to
		// null, reaches the no-player branch.
		amicosmetics$apply(state, stack, context, owner == null ? null : owner.asLivingEntity(), "top");
	}

	//@formatter:off
	@Unique
	private static void amicosmetics$apply(final ItemStackRenderState state, final ItemStack stack,
										  final ItemDisplayContext context, final LivingEntity owner,
										  final String route) {
		//@formatter:on
		final RuntimeWeaponState weapon = (RuntimeWeaponState) state;
		// Clearing first means any early return below leaves the state unmarked, so a state marked
		// earlier for a sword does not keep its skin when later filled for a GUI context or
		// another item.
		weapon.amicosmetics$weapon(null, null);
		// Only the four hand contexts qualify; every other display context keeps vanilla
		// rendering.
		if (context != ItemDisplayContext.FIRST_PERSON_LEFT_HAND
				&& context != ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
				&& context != ItemDisplayContext.THIRD_PERSON_LEFT_HAND
				&& context != ItemDisplayContext.THIRD_PERSON_RIGHT_HAND) {
			return; // GUI, frames, ground - only vanilla
		}
		if (stack == null || stack.isEmpty()) {
			return;
		}
		//@formatter:off
		final String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
		//@formatter:on
		if (!(owner instanceof Player player)) {
			// Set.add returns true only for a new key, so each combination logs once; e.g.
			// "living:THIRD_PERSON_RIGHT_HAND:minecraft:iron_sword:no-player" prints the first
			// time and is then skipped.
			if (amicosmetics$reportedChecks.add(route + ":" + context + ":" + itemId + ":no-player")) {
				System.out.println("[AmiCosmetics/DIAG] route=" + route
						+ ", context=" + context + ", item=" + itemId
						+ ", player=false");
			}
			return;
		}
		//@formatter:off
		final String selected = RuntimeWeaponAssets.selected(player);
		// The key includes the selection, with null written as "null", so choosing a different
		// skin produces a fresh log line for the same route, context and item.
		if (amicosmetics$reportedChecks.add(route + ":" + context + ":" + itemId + ":" + selected)) {
			System.out.println("[AmiCosmetics/DIAG] route=" + route
					+ ", context=" + context + ", item=" + itemId
					+ ", sword=" + RuntimeWeaponLayer.isSword(stack)
					+ ", player=" + player.getName().getString()
					+ ", selected=" + selected);
		}
		//@formatter:on
		if (!RuntimeWeaponLayer.isSword(stack)) { // only swords
			return;
		}
		// A player with no selected skin leaves the state cleared, so the sword renders as
		// vanilla.
		if (selected != null) {
			weapon.amicosmetics$weapon(selected, context);
			if (!amicosmetics$reportedMark) {
				amicosmetics$reportedMark = true;
				System.out.println("[AmiCosmetics] Runtime-меч привязан к состоянию предмета: "
						+ selected + " (" + context + ")");
			}
		}
	}

	// Diagnostic cache (so the log does not spam a line per frame).
	@Unique
	private static final Set<String> amicosmetics$reportedChecks = new HashSet<>();
}
