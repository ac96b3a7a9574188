/*
 * Supplies the client with one built-in resource pack taken from a per-server folder under the
 * game directory. The file active-server.txt selects which server folder is used.
 */
package xyz.tornedor.cosmetics.client;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.repository.RepositorySource;

public final class ManagedResourcePackSource {
    /**
     * Every file this class reads sits under this folder: active-server.txt and servers/<id>/pack.
     */
    public static final Path ROOT = FabricLoader.getInstance().getGameDir().resolve("amicosmetics");

    private ManagedResourcePackSource() {
    }

    /**
     * Cleanup runs once, when the source is created; the returned lambda runs again on each
     * repository scan and re-reads the selection file each time.
     */
    public static RepositorySource repositorySource() {
        cleanupLegacyPacks();
        return consumer -> {
            try {
                Path selected = ROOT.resolve("active-server.txt");
                if (!Files.isRegularFile(selected)) return;
                String serverId = Files.readString(selected, StandardCharsets.US_ASCII).trim();
                // Only exactly 16 lower-case hex characters pass. The id can therefore only name a
                // direct child of servers, and anything else adds no pack.
                if (!serverId.matches("[a-f0-9]{16}")) return;
                Path pack = ROOT.resolve("servers").resolve(serverId).resolve("pack");
                // A folder without pack.mcmeta is not treated as a pack, so a half-written
                // download adds nothing.
                if (!Files.isRegularFile(pack.resolve("pack.mcmeta"))) return;
                // The id "amicosmetics-managed" is fixed, so a switch to another server replaces
                // the same entry instead of adding a second one. The selection config makes the
                // pack required and places it at the top, above other packs.
                Pack entry = Pack.readMetaAndCreate(
                        new PackLocationInfo(
                                "amicosmetics-managed",
                                Component.literal("AmiCosmetics managed resources"),
                                PackSource.BUILT_IN,
                                Optional.empty()),
                        new PathPackResources.PathResourcesSupplier(pack), PackType.CLIENT_RESOURCES,
                        new PackSelectionConfig(true, Pack.Position.TOP, true));
                if (entry != null) {
                    consumer.accept(entry);
                    System.out.println("[AmiCosmetics] Управляемые текстуры подключены: " + pack);
                }
            } catch (Exception e) {
                System.err.println("[AmiCosmetics] Не удалось подключить управляемые ресурсы: " + e);
            }
        };
    }

    /**
     * Deletes every entry in resourcepacks whose name starts with "amicosmetics-auto-". Each
     * deletion failure, and any failure to list the folder, is swallowed.
     */
    private static void cleanupLegacyPacks() {
        Path folder = FabricLoader.getInstance().getGameDir().resolve("resourcepacks");
        try {
            Files.createDirectories(folder);
            try (var files = Files.list(folder)) {
                for (Path old : files.filter(path -> path.getFileName().toString().startsWith("amicosmetics-auto-")).toList()) {
                    try {
                        Files.deleteIfExists(old);
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }
}
