/*
 * Draws a player's selected weapon skin in place of a vanilla sword held in either hand, in third
 * person. Each submit finds the player from the render state and looks up the skin by UUID in the
 * client's skin cache. For the local player it falls back to the snapshot's selectedWeaponSkin. It
 * draws only when RuntimeWeaponAssets has that skin, logs the first render of each player and skin
 * pair, and then handles each hand on its own in renderArm.
 */
package xyz.tornedor.cosmetics.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class RuntimeWeaponLayer extends RenderLayer<AvatarRenderState, PlayerModel> {

    /**
     * Holds "uuid:skin" keys so that each pair is logged once; this class only ever adds to the
     * set.
     */
    private static final Set<String> LOGGED = new HashSet<>();

    public RuntimeWeaponLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent) {
        super(parent);
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, AvatarRenderState state, float yRot, float xRot) {
        Minecraft minecraft = Minecraft.getInstance();
        // Nothing is drawn while no level is loaded or while the avatar is invisible.
        if (minecraft.level == null || state.isInvisible) return;
        // The render state carries only an entity id, so it is resolved back to a Player to get
        // the UUID; ids of other entities end the call here.
        if (!(minecraft.level.getEntity(state.id) instanceof Player player)) return;

        String weapon = AmiCosmeticsClient.weaponSkins.get(player.getUUID());
        // Для своего игрока скин берётся из снимка, если его ещё нет в кэше.
        if ((weapon == null || weapon.isEmpty()) && player == minecraft.player
                && AmiCosmeticsClient.snapshot.has("selectedWeaponSkin")) {
            weapon = AmiCosmeticsClient.snapshot.get("selectedWeaponSkin").getAsString();
        }
        // If the skin has no loaded assets, including when no skin was found, this layer draws
        // nothing.
        if (!RuntimeWeaponAssets.has(weapon)) return;
        if (LOGGED.add(player.getUUID() + ":" + weapon)) {
            System.out.println("[AmiCosmetics] Рендер меча в третьем лице: игрок="
                    + player.getName().getString() + ", skin=" + weapon);
        }
        // Both hands are checked separately, so a player holding a sword in each hand gets two
        // skinned weapons.
        renderArm(poseStack, collector, light, state, weapon, HumanoidArm.RIGHT, state.rightHandItemStack);
        renderArm(poseStack, collector, light, state, weapon, HumanoidArm.LEFT, state.leftHandItemStack);
    }

    private void renderArm(
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int light,
            AvatarRenderState state,
            String skinId,
            HumanoidArm arm,
            ItemStack original) {
        // Returns before pushPose, so the pose stack stays balanced for hands that hold no sword.
        if (!isSword(original)) return;
        poseStack.pushPose();
        // Moves to the hand, then turns the item to point forward out of the fist before the
        // offset is applied.
        getParentModel().translateToHand(state, arm, poseStack);
        poseStack.rotateDegrees(Axis.XP, -90.0f);
        poseStack.rotateDegrees(Axis.YP, 180.0f);
        // The x offset mirrors by arm: the right hand gets 1/16 = 0.0625 and the left hand gets
        // -0.0625.
        poseStack.translate((arm == HumanoidArm.LEFT ? -1 : 1) / 16.0f, 0.125f, -0.625f);
        RuntimeWeaponAssets.render(poseStack, collector, light, skinId,
                arm == HumanoidArm.LEFT ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                        : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND);
        // Restores the pose so that later layers and the other hand start from the untouched body
        // transform.
        poseStack.popPose();
    }

    /**
     * Checks only the registry path and ignores the namespace, so any item whose path is one of
     * these six names counts; a null or empty stack does not.
     */
    public static boolean isSword(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        return path.equals("wooden_sword") || path.equals("stone_sword")
                || path.equals("iron_sword") || path.equals("golden_sword")
                || path.equals("diamond_sword") || path.equals("netherite_sword");
    }
}
