// Stand-in for Minecraft's RegistryAccess: the data-driven registries a level knows.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class RegistryAccess {
    private final Map<Identifier, Registry<?>> registries = new HashMap<>();

    /**
     * This stub creates an empty registry the first time a key is asked for, unlike Minecraft,
     * whose set of registries is fixed.
     */
    public <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) {
        @SuppressWarnings("unchecked")
        Registry<T> registry = (Registry<T>) registries.computeIfAbsent(key.location(), id -> new Registry<>());
        return registry;
    }

    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<T>> key) {
        Registry<?> registry = registries.get(key.location());
        if (registry == null) throw new IllegalStateException("Missing registry: " + key.location());
        return registry(key);
    }
}
