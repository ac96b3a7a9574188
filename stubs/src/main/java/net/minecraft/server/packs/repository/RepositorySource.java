// Stand-in for Minecraft's RepositorySource: offers packs on each scan.
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

public interface RepositorySource {
    void loadPacks(Consumer<Pack> consumer);
}
