// Stand-in for Minecraft's registries: values by identifier, in registration order.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Registry<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new LinkedHashMap<>();

    public <V extends T> V register(Identifier id, V value) {
        // Registering an id again silently replaces it here; Minecraft's registries throw on a
        // duplicate key.
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public Identifier getKey(T value) { return byValue.get(value); }
    public T getValue(Identifier id) { return byId.get(id); }
    public Iterable<Identifier> keySet() { return byId.keySet(); }

    public Optional<Holder<T>> get(ResourceKey<T> key) {
        T value = byId.get(key.location());
        return value == null ? Optional.empty() : Optional.of(Holder.direct(value));
    }
}
