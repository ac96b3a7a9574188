// Stand-in for Minecraft's Sensing: the per-tick cache of seen entities.
package net.minecraft.world.entity.ai.sensing;

import java.util.HashSet;
import java.util.Set;

public class Sensing {
    private final Set<Integer> seen = new HashSet<>();

    public void tick() { seen.clear(); }
}
