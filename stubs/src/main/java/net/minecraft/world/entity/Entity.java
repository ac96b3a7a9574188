// Stand-in for Minecraft's Entity: position, rotation, movement and components of a thing in a level.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static int nextId = 1;
    private final EntityType<?> type;
    private final Level level;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();
    private int id = nextId++;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround, noGravity, silent, invisible;
    private RemovalReason removalReason;
    public double xo, yo, zo, xOld, yOld, zOld;
    public float yRotO, xRotO;
    public boolean noPhysics;
    public int tickCount;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    /**
     * Gives the type's toString as a literal; Minecraft uses the custom name or the type's
     * translated description.
     */
    public Component getName() { return Component.literal(String.valueOf(type)); }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public boolean isSilent() { return silent; }
    public void setSilent(boolean silent) { this.silent = silent; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean isSpectator() { return false; }

    /**
     * Always the type's size here; Minecraft's changes with pose and baby scale.
     */
    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    public double distanceToSqr(Entity other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public <T> void setComponent(DataComponentType<T> type, T value) { components.put(type, value); }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) { return (T) components.get(type); }

    public void remove(RemovalReason reason) { removalReason = reason; }
    public boolean isRemoved() { return removalReason != null; }

    /**
     * Moves the box as far as the level's solid ground (everything below y = 0) allows; the level
     * has no other blocks.
     */
    public static Vec3 collideBoundingBox(Entity entity, Vec3 movement, AABB box, Level level, List<AABB> extra) {
        // Horizontal movement and the extra boxes are ignored; Minecraft also collides with
        // blocks, the world border and the given shapes.
        double dy = movement.y;
        if (dy < 0 && box.minY() + dy < level.groundLevel()) dy = Math.min(0, level.groundLevel() - box.minY());
        return new Vec3(movement.x, dy, movement.z);
    }

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, CHANGED_DIMENSION }
}
