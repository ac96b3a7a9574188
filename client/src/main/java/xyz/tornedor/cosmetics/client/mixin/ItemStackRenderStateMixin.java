/*
 * Gives each item render state two extra values, a runtime skin id and a display context, through
 * the RuntimeWeaponState interface. It checks them at the head of submit. WeaponSkinModelMixin
 * clears or sets the pair whenever a state is filled for a living owner or a top item. When both
 * are set and the skin asset is known, submit draws the runtime skin instead of the item model.
 * Otherwise vanilla proceeds.
 */
package xyz.tornedor.cosmetics.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.item.ItemDisplayContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xyz.tornedor.cosmetics.client.RuntimeWeaponAssets;
import xyz.tornedor.cosmetics.client.RuntimeWeaponState;

@Mixin(ItemStackRenderState.class)
public abstract class ItemStackRenderStateMixin implements RuntimeWeaponState {
	@Unique
	private static boolean amicosmetics$reportedRender;

	@Unique
	private static boolean amicosmetics$reportedSubmitEntry;

	/**
	 * Per-instance marking; it persists until the next write, and WeaponSkinModelMixin clears it
	 * at the start of each update.
	 */
	@Unique
	private String amicosmetics$skin;

	@Unique
	private ItemDisplayContext amicosmetics$context;

	/**
	 * Sets both values together; passing null for both clears the marking.
	 */
	@Override
	public void amicosmetics$weapon(final String skin, final ItemDisplayContext context) {
		this.amicosmetics$skin = skin;
		this.amicosmetics$context = context;
	}

	@Override
	public String amicosmetics$skin() {
		return amicosmetics$skin;
	}

	@Override
	public ItemDisplayContext amicosmetics$context() {
		return amicosmetics$context;
	}

	//@formatter:off
	@Inject(method = "submit", at = @At("HEAD"), cancellable = true)
	private void amicosmetics$replace(final PoseStack pose, final SubmitNodeCollector collector,
									   final int light, final int overlay, final int outlineColor, final CallbackInfo ci) {
		// Logs the first entry into submit only, to confirm the hook is active.
		if (!amicosmetics$reportedSubmitEntry) {
			amicosmetics$reportedSubmitEntry = true;
			System.out.println("[AmiCosmetics/DIAG] ENTER ItemStackRenderState.submit");
		}
		// A marked skin with no loaded asset falls back to vanilla instead of drawing nothing.
		if (amicosmetics$skin == null || amicosmetics$context == null
				|| !RuntimeWeaponAssets.has(amicosmetics$skin)) {
			return;
		}
		if (!amicosmetics$reportedRender) {
			amicosmetics$reportedRender = true;
			System.out.println("[AmiCosmetics] Runtime-меч отправлен в рендер: "
					+ amicosmetics$skin + " (" + amicosmetics$context + ")");
		}
		// No popPose here, unlike the hand hooks: cancelling at the head only ends submit itself,
		// so the caller's own push and pop still run.
		RuntimeWeaponAssets.render(pose, collector, light, amicosmetics$skin, amicosmetics$context);
		ci.cancel();
	}
	//@formatter:on
}
