// Stand-in for Minecraft's TextureManager: textures registered by id; others come from the class path's assets.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> byPath = new LinkedHashMap<>();

    public void register(Identifier id, AbstractTexture texture) {
        AbstractTexture old = byPath.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    public void release(Identifier id) {
        AbstractTexture texture = byPath.remove(id);
        if (texture != null) texture.close();
    }

    /**
     * An id never registered gives null here; Minecraft's loads it from resources and registers
     * it.
     */
    public AbstractTexture getTexture(Identifier id) { return byPath.get(id); }

    /** Registered here, or shipped at assets/<namespace>/<path> on the class path. */
    public boolean exists(Identifier id) {
        return byPath.containsKey(id) || getClass().getResource("/assets/" + id.getNamespace() + "/" + id.getPath()) != null;
    }

    public Map<Identifier, AbstractTexture> registered() { return Map.copyOf(byPath); }
}
