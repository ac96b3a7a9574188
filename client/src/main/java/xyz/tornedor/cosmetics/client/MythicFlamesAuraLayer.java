/*
 * Draws the aura cosmetic of a nearby visible player as a set of textured quads layered onto the
 * player renderer. submit works out which aura applies, letting the local player's preview
 * override the equipped one, and asks RuntimeAuraAssets for its description. Each layer is then
 * drawn through submitLayer, which picks an animation frame from the entity's age. It positions
 * and orients the quad and emits four vertices through vertex into a translucent emissive render
 * type.
 */
package xyz.tornedor.cosmetics.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.entity.player.Player;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class MythicFlamesAuraLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    public MythicFlamesAuraLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent) {
        super(parent);
    }

    @Override
    public void submit(PoseStack pose, SubmitNodeCollector commands, int light,
                       AvatarRenderState state, float headYaw, float headPitch) {
        Minecraft minecraft = Minecraft.getInstance();
        // 1024 is 32 squared, so auras are skipped past 32 blocks from the camera, as well as for
        // invisible players.
        if (minecraft.level == null || state.isInvisible || state.distanceToCameraSq > 1024) return;
        if (!(minecraft.level.getEntity(state.id) instanceof Player player)) return;
        // The aura id may be null. RuntimeAuraAssets.aura then decides, and a null visual below
        // ends the call.
        String aura = AmiCosmeticsClient.equippedCosmetic(player.getUUID(), "AURA");
        // The preview only replaces the aura of the local player; other players keep their
        // equipped one.
        if (player == minecraft.player && AmiCosmeticsClient.previewAuraId != null)
            aura = AmiCosmeticsClient.previewAuraId;
        RuntimeAuraAssets.Aura visual = RuntimeAuraAssets.aura(aura);
        if (visual == null) return;
        int ticks = (int) state.ageInTicks;
        for (RuntimeAuraAssets.Layer layer : visual.layers())
            submitLayer(minecraft, pose, commands, light, layer, ticks);
    }

    private static void submitLayer(Minecraft minecraft, PoseStack pose, SubmitNodeCollector commands,
                                    int light, RuntimeAuraAssets.Layer layer, int ticks) {
        int[] sequence = layer.sequence();
        // The sequence maps elapsed steps to frame rows. For example, with frameTime 2, ticks 7
        // and a sequence of length 4, the step is 3, so the frame is sequence[3]. floorMod wraps
        // the sequence forever.
        int frame = sequence[Math.floorMod(ticks / layer.frameTime(), sequence.length)];
        // The texture is a vertical strip of frames() rows. For example, frame 3 of 8 covers v
        // from 0.375 to 0.5.
        float v0 = frame / (float) layer.frames();
        float v1 = (frame + 1) / (float) layer.frames();
        int alpha = Math.round(layer.opacity() * 255);
        // The push and pop keep this layer's translate and rotations from leaking into the next
        // layer or the rest of the player render.
        pose.pushPose();
        pose.translate(layer.x(), layer.y(), layer.z());
        // Ground layers are turned 90 degrees about X so they lie flat, and they never turn toward
        // the camera.
        if (layer.type().equals("ground")) {
            pose.rotate(new Quaternionf().rotationX((float) Math.toRadians(90)));
        } else if (layer.cameraYaw()) {
            // Rotates the camera's right axis into world space. atan2 of that axis gives the yaw
            // that turns the quad to face the camera horizontally, while it stays upright.
            var camera = minecraft.gameRenderer.mainCamera().rotation()
                    .transform(new Vector3f(1, 0, 0));
            pose.rotate(new Quaternionf().rotationY((float) Math.atan2(-camera.z, camera.x)));
        }
        // Applied after the facing rotation, so it spins the quad within its own plane.
        if (layer.rotation() != 0)
            pose.rotate(new Quaternionf().rotationZ((float) Math.toRadians(layer.rotation())));
        // 0xF000F0 is the packed maximum for both block and sky light, so fullbright layers ignore
        // the surrounding light level.
        int visibleLight = layer.fullbright() ? 0xF000F0 : light;
        float halfWidth = layer.width() / 2;
        float halfHeight = layer.height() / 2;
        commands.submitCustomGeometry(pose, RenderTypes.entityTranslucentEmissive(layer.texture()),
                (matrix, writer) -> {
                    // Corners go counter-clockwise from bottom-left. The bottom edge takes v1 and
                    // the top edge v0, so the frame appears upright; the normal faces +Z.
                    vertex(writer, matrix, -halfWidth, -halfHeight, 0, 0, v1, alpha, visibleLight);
                    vertex(writer, matrix, halfWidth, -halfHeight, 0, 1, v1, alpha, visibleLight);
                    vertex(writer, matrix, halfWidth, halfHeight, 0, 1, v0, alpha, visibleLight);
                    vertex(writer, matrix, -halfWidth, halfHeight, 0, 0, v0, alpha, visibleLight);
                });
        pose.popPose();
    }

    private static void vertex(VertexConsumer writer, PoseStack.Pose pose, float x, float y, float z,
                               float u, float v, int alpha, int light) {
        writer.addVertex(pose, x, y, z)
                .setColor(255, 255, 255, alpha)
                .setUv(u, v)
                .setOverlay(0)
                .setLight(light)
                .setNormal(pose, 0, 0, 1);
    }
}
