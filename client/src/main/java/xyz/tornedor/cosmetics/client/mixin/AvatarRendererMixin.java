/*
 * Changes the player-avatar renderer in two places. When each renderer is built, it appends two
 * extra render layers. After each render-state extraction, it replaces the state's skin with one
 * whose cape and elytra textures point at a cosmetic cape. The cape id comes from the client's
 * equipped-cosmetic lookup, and for the local player a preview id overrides it. The id must pass a
 * character pattern before it becomes resource identifiers under the mod namespace. Only the
 * render state is changed; the entity itself is never touched.
 */
package xyz.tornedor.cosmetics.client.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.player.PlayerSkin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xyz.tornedor.cosmetics.client.AmiCosmeticsClient;
import xyz.tornedor.cosmetics.client.MythicFlamesAuraLayer;
import xyz.tornedor.cosmetics.client.RuntimeWeaponLayer;

/**
 * Adds the flame aura layer, the runtime weapon layer and the equipped cape to every avatar renderer.
 */
@Mixin(AvatarRenderer.class)
abstract class AvatarRendererMixin extends LivingEntityRenderer<Avatar, AvatarRenderState, PlayerModel> {
	/**
	 * Mixin classes are never instantiated, so this constructor only satisfies the extends clause
	 * that makes addLayer callable from the injector below.
	 */
	private AvatarRendererMixin(final EntityRendererProvider.Context context,
								final PlayerModel model, final float shadow) {
		super(context, model, shadow);
	}

	/**
	 * Runs once per renderer instance, after the vanilla constructor body, so both layers are
	 * appended behind the layers vanilla added; the slim flag is ignored, so slim and wide models
	 * get the same layers.
	 */
	@Inject(method = "<init>", at = @At("TAIL"))
	private void amicosmetics$registerAura(final EntityRendererProvider.Context context,
										  final boolean slim, final CallbackInfo ci) {
		//@formatter:off
		this.addLayer(new MythicFlamesAuraLayer(this));
		this.addLayer(new RuntimeWeaponLayer(this));
		//@formatter:on
	}

	/**
	 * Injecting at the tail lets these writes override the skin and cape flag that vanilla has
	 * just copied into the state for this frame.
	 */
	@Inject(
			method = "extractRenderState(Lnet/minecraft/world/entity/Avatar;Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V",
			at = @At("TAIL"))
	private void amicosmetics$applyCape(final Avatar avatar, final AvatarRenderState state,
									   final float partialTick, final CallbackInfo ci) {
		if (!(avatar instanceof ClientAvatarEntity)) {
			return;
		}

		String equipped = AmiCosmeticsClient.equippedCosmetic(avatar.getUUID(), "CAPE");
		// The preview id replaces the equipped cape only when the avatar's UUID matches the local
		// player's, so other players keep showing their own capes during a preview.
		if (AmiCosmeticsClient.previewCapeId != null
				&& Minecraft.getInstance().player != null
				&& Minecraft.getInstance().player.getUUID().equals(avatar.getUUID())) {
			equipped = AmiCosmeticsClient.previewCapeId;
		}

		// Only lowercase letters, digits, underscore and hyphen pass, which keeps the id usable as
		// an identifier path; e.g. "red_cape" maps to
		// amicosmetics:textures/entity/cape/red_cape.png, while "Red Cape" is rejected and
		// vanilla's cape stays.
		if (equipped == null || !equipped.matches("[a-z0-9_\\-]+")) {
			return;
		}

		final PlayerSkin skin = state.skin;
		if (skin == null) {
			return;
		}

		final Identifier capeAsset = Identifier.fromNamespaceAndPath("amicosmetics", equipped);
		final Identifier capeTexture = Identifier.fromNamespaceAndPath(
				"amicosmetics",
				"textures/entity/cape/" + equipped + ".png");
		final ClientAsset.ResourceTexture capeAssetTexture = new ClientAsset.ResourceTexture(
				capeAsset,
				capeTexture);
		// The new skin keeps body, model and secure flag from the original and uses one texture
		// for both the cape and elytra slots; showCape is forced to true whatever value vanilla
		// set.
		state.skin = new PlayerSkin(
				skin.body(),
				capeAssetTexture,
				capeAssetTexture,
				skin.model(),
				skin.secure());
		state.showCape = true;
	}
}
