// Stand-in for Minecraft's InventoryScreen: draws an entity in a GUI box, facing the mouse.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class InventoryScreen {
    private InventoryScreen() {}

    public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor graphics, int x1, int y1, int x2, int y2,
                                                            int size, float offset, float mouseX, float mouseY, LivingEntity entity) {
        float yaw = (float) Math.atan(((x1 + x2) / 2F - mouseX) / 40F);
        float pitch = (float) Math.atan(((y1 + y2) / 2F - mouseY) / 40F);
        // The game turns the body and head by scaled yaw, but this stub rotates the whole model by
        // the raw yaw.
        graphics.entity(Minecraft.getInstance().getEntityRenderDispatcher().extractEntity(entity, 1F), size,
                new Vector3f(0F, entity.getBbHeight() / 2F + offset, 0F), new Quaternionf().rotateZ((float) Math.PI).rotateY(yaw),
                new Quaternionf().rotateX(pitch * 20F * (float) Math.PI / 180F), x1, y1, x2, y2);
    }
}
