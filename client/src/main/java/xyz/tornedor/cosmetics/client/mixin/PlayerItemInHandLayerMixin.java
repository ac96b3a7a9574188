package xyz.tornedor.cosmetics.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.PlayerItemInHandLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xyz.tornedor.cosmetics.client.AmiCosmeticsClient;
import xyz.tornedor.cosmetics.client.RuntimeWeaponAssets;
import xyz.tornedor.cosmetics.client.RuntimeWeaponLayer;

@Mixin(PlayerItemInHandLayer.class)
public abstract class PlayerItemInHandLayerMixin {
    /**
     * Скрывает обычную отрисовку меча в руке игрока, если для него есть runtime-скин.
     */
    @Inject(method = "submitArmWithItem(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;Lnet/minecraft/client/renderer/item/ItemStackRenderState;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/entity/HumanoidArm;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;I)V",
            at = @At("HEAD"), cancellable = true)
    private void amicosmetics$hidePlayerVanilla(AvatarRenderState avatarState, ItemStackRenderState renderState,
            ItemStack stack, HumanoidArm arm, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int packedLight, CallbackInfo ci) {
        // Non-sword items always keep vanilla rendering.
        if (!RuntimeWeaponLayer.isSword(stack)) return;

        Minecraft client = Minecraft.getInstance();
        // Without a loaded level there is no entity to look up.
        if (client.level == null) return;

        // Recover the live Player entity from AvatarRenderState's id. An id that resolves to no
        // entity or to a non-player leaves vanilla drawing in place.
        if (!(client.level.getEntity(avatarState.id) instanceof Player player)) return;

        // The per-player map comes first; an empty string counts as missing.
        String skin = AmiCosmeticsClient.weaponSkins.get(player.getUUID());
        // Для локального игрока без записи в карте берём выбор из снимка состояния.
        if ((skin == null || skin.isEmpty()) && player == client.player && AmiCosmeticsClient.snapshot.has("selectedWeaponSkin")) {
            skin = AmiCosmeticsClient.snapshot.get("selectedWeaponSkin").getAsString();
        }
        // This method only hides the vanilla sword and draws nothing itself. A skin without assets
        // leaves the vanilla sword visible.
        if (RuntimeWeaponAssets.has(skin)) {
            ci.cancel();
        }
    }
}
