// Stand-in for Minecraft's LookControl: turns a mob's head toward where it was told to look.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public final class LookControl {
    private final Mob mob;
    private double wantedX, wantedY, wantedZ;
    private float yMaxRotSpeed, xMaxRotAngle;
    private boolean looking;

    public LookControl(Mob mob) { this.mob = mob; }

    public void setLookAt(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        setLookAt(entity.getX(), entity.getY() + entity.getBbHeight() * 0.85, entity.getZ(), yMaxRotSpeed, xMaxRotAngle);
    }

    public void setLookAt(double x, double y, double z, float yMaxRotSpeed, float xMaxRotAngle) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        this.yMaxRotSpeed = yMaxRotSpeed;
        this.xMaxRotAngle = xMaxRotAngle;
        looking = true;
    }

    public void tick() {
        // When not told to look, this tick leaves the head as it is; the game's turns the head
        // back toward the body.
        if (!looking) return;
        looking = false;
        double dx = wantedX - mob.getX(), dy = wantedY - (mob.getY() + mob.getBbHeight() * 0.85), dz = wantedZ - mob.getZ();
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90F;
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        mob.yHeadRot = rotateTowards(mob.yHeadRot, yaw, yMaxRotSpeed);
        mob.setXRot(rotateTowards(mob.getXRot(), pitch, xMaxRotAngle));
    }

    private static float rotateTowards(float from, float to, float maxStep) {
        float delta = ((to - from) % 360F + 540F) % 360F - 180F;
        return from + Math.max(-maxStep, Math.min(maxStep, delta));
    }
}
