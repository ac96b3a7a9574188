// Stand-in for Minecraft's ItemOwner: whatever holds or shows an item.
package net.minecraft.world.entity;

public interface ItemOwner {
    default LivingEntity asLivingEntity() { return null; }
}
