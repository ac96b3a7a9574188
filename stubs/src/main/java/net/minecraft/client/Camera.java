// Stand-in for Minecraft's Camera: where the view looks.
package net.minecraft.client;

import org.joml.Quaternionf;

public final class Camera {
    private final Quaternionf rotation = new Quaternionf();

    public Quaternionf rotation() { return rotation; }

    public void setRotation(float yaw, float pitch) {
        rotation.rotationYXZ((float) Math.toRadians(-yaw), (float) Math.toRadians(pitch), 0F);
    }
}
