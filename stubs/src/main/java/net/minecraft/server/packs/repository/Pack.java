// Stand-in for Minecraft's Pack: a pack whose pack.mcmeta was read, with its place in the list.
package net.minecraft.server.packs.repository;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;

public final class Pack {
    private final PackLocationInfo location;
    private final ResourcesSupplier resources;
    private final PackSelectionConfig selectionConfig;
    private final String description;

    private Pack(PackLocationInfo location, ResourcesSupplier resources, PackSelectionConfig selectionConfig, String description) {
        this.location = location;
        this.resources = resources;
        this.selectionConfig = selectionConfig;
        this.description = description;
    }

    /** Null when the pack has no readable pack.mcmeta with a "pack" section. */
    public static Pack readMetaAndCreate(PackLocationInfo location, ResourcesSupplier resources, PackType type, PackSelectionConfig config) {
        try (InputStream meta = resources.openPrimary(location).getRootResource("pack.mcmeta")) {
            if (meta == null) return null;
            JsonObject root = JsonParser.parseReader(new InputStreamReader(meta, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject pack = root.getAsJsonObject("pack");
            if (pack == null) return null;
            // A description written as a JSON text object throws here, and the pack is dropped;
            // Minecraft reads it as a text component. No pack format check is made.
            return new Pack(location, resources, config, pack.has("description") ? pack.get("description").getAsString() : "");
        } catch (Exception exception) {
            System.err.println("Couldn't read pack metadata of " + location.id() + ": " + exception);
            return null;
        }
    }

    public String getId() { return location.id(); }
    public PackLocationInfo location() { return location; }
    public PackSelectionConfig selectionConfig() { return selectionConfig; }
    public String description() { return description; }

    public interface ResourcesSupplier {
        PathPackResources openPrimary(PackLocationInfo location);
    }

    public enum Position { TOP, BOTTOM }
}
