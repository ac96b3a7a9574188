// Stand-in for Minecraft's PackSource: where a pack came from.
package net.minecraft.server.packs.repository;

public record PackSource(String name) {
    public static final PackSource DEFAULT = new PackSource("default");
    public static final PackSource BUILT_IN = new PackSource("built_in");
    public static final PackSource WORLD = new PackSource("world");
    public static final PackSource SERVER = new PackSource("server");
}
