// Stand-in for Fabric API's KeyMappingHelper: adds a mod's key mapping to the game's controls.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private static final List<KeyMapping> MAPPINGS = new ArrayList<>();

    private KeyMappingHelper() {}

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        for (KeyMapping existing : MAPPINGS)
            if (existing.getName().equals(mapping.getName())) throw new IllegalArgumentException("Duplicate key mapping: " + mapping.getName());
        MAPPINGS.add(mapping);
        return mapping;
    }

    public static List<KeyMapping> registered() { return List.copyOf(MAPPINGS); }
}
