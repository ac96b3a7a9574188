// Stand-in for Minecraft's ParticleTypes: the particles the mod spawns.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final ParticleOptions PORTAL = () -> "portal";
    public static final ParticleOptions REVERSE_PORTAL = () -> "reverse_portal";

    private ParticleTypes() {}
}
