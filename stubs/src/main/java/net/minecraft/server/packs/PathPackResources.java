// Stand-in for Minecraft's PathPackResources: a pack read from a folder.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.packs.repository.Pack;

public class PathPackResources {
    private final PackLocationInfo location;
    private final Path root;

    public PathPackResources(PackLocationInfo location, Path root) {
        this.location = location;
        this.root = root;
    }

    public PackLocationInfo location() { return location; }

    /** A file at the pack's root, or null when there is none. */
    public InputStream getRootResource(String name) throws IOException {
        Path file = root.resolve(name);
        return Files.isRegularFile(file) ? Files.newInputStream(file) : null;
    }

    public record PathResourcesSupplier(Path root) implements Pack.ResourcesSupplier {
        @Override public PathPackResources openPrimary(PackLocationInfo location) { return new PathPackResources(location, root); }
    }
}
