/*
 * Player render layer that draws a runtime weapon skin on swords held in third person. submit
 * finds the player entity from the render state id and reads the skin from
 * AmiCosmeticsClient.weaponSkins. For the local player with no entry, it uses the snapshot's
 * selectedWeaponSkin instead. It stops unless RuntimeWeaponAssets has that skin. Each hand holding
 * a vanilla sword then has its pose moved to the hand, and the skin is rendered with the matching
 * third-person display context.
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class RuntimeWeaponLayer
        extends RenderLayer<AvatarRenderState, PlayerModel> {
    /**
     * Holds player and skin pairs already logged, so the log line prints once per pair for the
     * rest of the session.
     */
    private static final Set<String> LOGGED = new HashSet<>();
    public RuntimeWeaponLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent) {
        super(parent);
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int packedLight,
                       AvatarRenderState state, float yRot, float xRot) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || state.isInvisible) return;
        // The render state carries only an entity id, so the live entity is looked up to get the
        // player and its UUID.
        Entity entity = minecraft.level.getEntity(state.id);
        if (!(entity instanceof Player player)) return;

        String skin = AmiCosmeticsClient.weaponSkins.get(player.getUUID());
        // The snapshot fallback applies only to the local player, and only when the map has no
        // skin or an empty one.
        if ((skin == null || skin.isEmpty()) && player == minecraft.player
                && AmiCosmeticsClient.snapshot.has("selectedWeaponSkin")) {
            skin = AmiCosmeticsClient.snapshot.get("selectedWeaponSkin").getAsString();
        }
        // Nothing is drawn unless the runtime weapon assets know this skin.
        if (!RuntimeWeaponAssets.has(skin)) return;
        if (LOGGED.add(player.getUUID() + ":" + skin)) {
            System.out.println("[AmiCosmetics] Рендер меча в третьем лице: игрок="
                    + player.getName().getString() + ", skin=" + skin);
        }

        // Both arms are checked independently, so a sword in each hand gets the skin twice.
        renderArm(poseStack, collector, packedLight, state, skin, HumanoidArm.RIGHT, state.rightHandItemStack);
        renderArm(poseStack, collector, packedLight, state, skin, HumanoidArm.LEFT, state.leftHandItemStack);
    }

    private void renderArm(PoseStack poseStack, SubmitNodeCollector collector, int packedLight,
                           AvatarRenderState state, String skin, HumanoidArm arm, ItemStack stack) {
        // Only the six vanilla swords get the skin; any other item skips this arm.
        if (!isSword(stack)) return;
        // The push and pop keep the hand transforms local, so the second arm starts from the same
        // pose.
        poseStack.pushPose();
        this.getParentModel().translateToHand(state, arm, poseStack);
        // The two rotations turn the hand frame for the weapon model. The x offset of 1/16 flips
        // sign for the left arm so the two sides mirror each other.
        poseStack.rotateDegrees(Axis.XP, -90.0F);
        poseStack.rotateDegrees(Axis.YP, 180.0F);
        poseStack.translate((arm == HumanoidArm.LEFT ? -1 : 1) / 16.0F, 0.125F, -0.625F);
        RuntimeWeaponAssets.render(poseStack, collector, packedLight, skin,
                arm == HumanoidArm.LEFT ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                        : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND);
        poseStack.popPose();
    }

    /**
     * Matches by registry path only, so an item from any namespace with one of these paths also
     * counts.
     */
    public static boolean isSword(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        return path.equals("wooden_sword") || path.equals("stone_sword")
                || path.equals("iron_sword") || path.equals("golden_sword")
                || path.equals("diamond_sword") || path.equals("netherite_sword");
    }
}
