/*
 * Swaps the third-person drawing of a held sword for a runtime weapon skin. The hook fires just
 * before the layer submits the item render state. It resolves the rendered avatar back to a level
 * Player by entity id and asks which runtime skin that player selected. When the item is a sword
 * and a skin exists, it draws the skin and cancels the vanilla submit. A diagnostic line is
 * printed on the first call, whatever the outcome.
 */
package xyz.tornedor.cosmetics.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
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

@Mixin(ItemInHandLayer.class)
public abstract class ItemInHandLayerMixin {
    /**
     * Static, so it is shared by every layer instance; once set on the first call, the diagnostic
     * never prints again for the rest of the client session.
     */
    @Unique
    private static boolean amicosmetics$diagnosed;

    // Основной путь рендера предмета от 3-го лица.
    @Inject(method = "submitArmWithItem", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/item/ItemStackRenderState;submit(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;III)V"),
            cancellable = true)
    private void amicosmetics$replaceSubmit(final ArmedEntityRenderState armState, final ItemStackRenderState state,
            final ItemStack stack, final HumanoidArm side, final PoseStack pose,
            final SubmitNodeCollector collector, final int light, final CallbackInfo ci) {
        final Minecraft mc = Minecraft.getInstance();
        Player owner = null;
        // owner stays null for non-avatar armed states such as mobs, when no level is loaded, or
        // when the id no longer resolves to a Player in the level.
        if (armState instanceof AvatarRenderState av && mc.level != null
                && mc.level.getEntity(av.id) instanceof Player p) {
            owner = p;
        }
        // A null skin means the player has no runtime skin selected, which later sends the call
        // back to vanilla.
        final String skin = owner == null ? null : RuntimeWeaponAssets.selected(owner);

        if (!amicosmetics$diagnosed) {
            amicosmetics$diagnosed = true;
            // The diagnostic shows the item's registry id (or "empty"), the player's entry in the
            // weapon-skin map and the snapshot's selectedWeaponSkin, so a mismatch between those
            // sources and the resolved skin is visible.
            final String id = stack == null || stack.isEmpty() ? "empty"
                    : BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            final String mapSkin = owner == null ? "<no-player>"
                    : String.valueOf(AmiCosmeticsClient.weaponSkins.get(owner.getUUID()));
            final String snapSkin = AmiCosmeticsClient.snapshot.has("selectedWeaponSkin")
                    ? AmiCosmeticsClient.snapshot.get("selectedWeaponSkin").getAsString() : "<missing>";
            System.out.println("[AmiCosmetics/DIAG] third-person hook=YES state=" + armState.getClass().getName()
                    + " item=" + id + " sword=" + RuntimeWeaponLayer.isSword(stack) + " player=" + (owner == null ? "null" : owner.getName().getString())
                    + " mapSkin=" + mapSkin + " snapshotSkin=" + snapSkin + " selected=" + skin);
        }

        if (owner == null || !RuntimeWeaponLayer.isSword(stack) || skin == null) {
            return; // не наш предмет для runtime-скина → ванильный рендер
        }

        // The arm side picks the display context: HumanoidArm.LEFT gives THIRD_PERSON_LEFT_HAND
        // and the right arm gives THIRD_PERSON_RIGHT_HAND, matching the transforms vanilla would
        // use for that hand.
        RuntimeWeaponAssets.render(pose, collector, light, skin,
                side == HumanoidArm.LEFT ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                        : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND);
        // Cancelling here also skips the vanilla code after submit, including its pop of the pose
        // entry pushed for this arm, so the pop happens here to keep the stack balanced.
        pose.popPose();
        ci.cancel();
    }
}
