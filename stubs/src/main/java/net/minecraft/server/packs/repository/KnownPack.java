// Stand-in for Minecraft's KnownPack: a pack the server also knows by name.
package net.minecraft.server.packs.repository;

public record KnownPack(String namespace, String id, String version) {
}
