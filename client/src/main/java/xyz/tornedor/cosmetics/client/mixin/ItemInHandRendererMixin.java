/*
 * Does the same replacement for the local player's first-person hands. Just before a hand's item
 * render state is submitted, it maps the interaction hand to a left or right first-person context.
 * It then looks up the local player's selected runtime skin. For a sword with a skin, it draws
 * that skin and cancels vanilla. Two static fields hold logging state: one allows a single
 * diagnostic print, the other remembers the last logged skin.
 */
package xyz.tornedor.cosmetics.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xyz.tornedor.cosmetics.client.AmiCosmeticsClient;
import xyz.tornedor.cosmetics.client.RuntimeWeaponAssets;
import xyz.tornedor.cosmetics.client.RuntimeWeaponLayer;

@Mixin(FirstPersonHandsAndItemsRenderer.class)
public abstract class ItemInHandRendererMixin {
	/**
	 * Compared on every successful call, so the render message repeats only when the selected skin
	 * changes; e.g. skins a, a, b log twice, once for a and once for b.
	 */
	@Unique
	private static String amicosmetics$loggedSkin = "";

	@Unique
	private static boolean amicosmetics$diagnosed;

	// First-person sword rendering with the selected runtime skin.
	//@formatter:off
	@Inject(method = "submitArmWithItem",
			at = @At(value = "INVOKE",
					target = "Lnet/minecraft/client/renderer/item/ItemStackRenderState;submit(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;III)V"),
			cancellable = true)
	private void amicosmetics$runtimeWeapon(final PlayerRenderState playerState,
											 final FirstPersonHandsAndItemsRenderState state, final float yaw, final float pitch,
											 final InteractionHand hand, final float swingProgress, final ItemStack stack,
											 final float equipProgress, final PoseStack pose, final SubmitNodeCollector collector,
											 final int light, final CallbackInfo ci) {
		// The player comes from the client instance rather than from playerState, so the skin
		// lookup always concerns the local player.
		final LocalPlayer player = Minecraft.getInstance().player;
		//@formatter:off
		final ItemDisplayContext context = (hand == InteractionHand.MAIN_HAND
				? player.getMainArm() : player.getMainArm().getOpposite()) == HumanoidArm.RIGHT
						? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
						: ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
		//@formatter:on

		final String skin = RuntimeWeaponAssets.selected(player);

		// Prints once per client session, showing the item, the skin-map entry, the snapshot value
		// and the resolved skin side by side.
		if (!amicosmetics$diagnosed) {
			amicosmetics$diagnosed = true;
			final String id = stack == null || stack.isEmpty() ? "empty"
					: BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
			final String mapSkin = player == null ? "<no-player>"
					: String.valueOf(AmiCosmeticsClient.weaponSkins.get(player.getUUID()));
			final String snapSkin = AmiCosmeticsClient.snapshot.has("selectedWeaponSkin")
					? AmiCosmeticsClient.snapshot.get("selectedWeaponSkin").getAsString() : "<missing>";
			System.out.println("[AmiCosmetics/DIAG] first-person hook=YES context=" + context
					+ " item=" + id + " sword=" + RuntimeWeaponLayer.isSword(stack)
					+ " player=" + (player == null ? "null" : player.getName().getString())
					+ " mapSkin=" + mapSkin + " snapshotSkin=" + snapSkin
					+ " selected=" + skin);
		}

		// Leaving without cancelling lets the vanilla submit draw the normal item.
		if (player == null || !RuntimeWeaponLayer.isSword(stack) || skin == null) {
			return;
		}

		// The log fires only when the skin differs from the last one logged, not every frame.
		if (!skin.equals(amicosmetics$loggedSkin)) {
			amicosmetics$loggedSkin = skin;
			System.out.println("[AmiCosmetics] Рендер меча в первом лице: skin=" + skin + ", context=" + context);
		}

		// Cancelling before ItemStackRenderState.submit keeps vanilla from also drawing the sword; it
		// also skips the rest of the vanilla method, so the pose entry it would have popped after
		// submit is popped here.
		RuntimeWeaponAssets.render(pose, collector, light, skin, context);
		pose.popPose();
		ci.cancel();
	}
}
