// Stand-in for Minecraft's PackRepository: scans its sources for the packs on offer.
package net.minecraft.server.packs.repository;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class PackRepository {
    private final Set<RepositorySource> sources;
    private Map<String, Pack> available = Map.of();

    public PackRepository(RepositorySource... sources) {
        // A repeated source throws here, and scan order is unspecified; Minecraft's keeps order
        // and drops duplicates.
        this.sources = Set.of(sources);
    }

    public void reload() {
        Map<String, Pack> found = new LinkedHashMap<>();
        for (RepositorySource source : sources) source.loadPacks(pack -> found.put(pack.getId(), pack));
        available = found;
    }

    public Map<String, Pack> getAvailablePacks() { return available; }
}
