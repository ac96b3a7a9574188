/*
 * Keeps a per-server disk cache of downloadable cosmetic resources and brings it in line with the
 * server's manifest. join picks the cache folder from a hash of the server address and reloads the
 * runtime assets from whatever is already stored there. A manifest arrives whole or in pages; each
 * listed file whose size or SHA-256 does not match the stored copy is queued. Queued files are
 * requested one at a time, their chunks are gathered in order, and the finished file is checked
 * and moved into place. When the queue is empty, finish removes unlisted files, writes
 * manifest.json and reloads the assets; any exception in receive resets all transfer state.
 */
package xyz.tornedor.cosmetics.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;

final class WeaponPackClient {
    /**
     * Limits are 512 KiB for one file and 16 MiB for the sum of all files in a manifest.
     */
    private static final int MAX_FILE = 512 * 1024;
    private static final int MAX_PACK = 16 * 1024 * 1024;
    /**
     * Maps each path to its entry for the current manifest; finish keeps only these paths on disk.
     */
    private final Map<String, Entry> expected = new LinkedHashMap<>();
    /**
     * Files still to download, in manifest order.
     */
    private final Deque<Entry> missing = new ArrayDeque<>();
    /**
     * Manifest pages received so far, keyed by page index.
     */
    private final Map<Integer, JsonArray> manifestPages = new HashMap<>();
    private String manifestVersion = "";
    private int manifestPageCount;
    /**
     * The current path, hash and byte count describe the one file being downloaded.
     */
    private String serverKey = "", version = "", currentPath = "", currentHash = "";
    /**
     * next is the chunk index expected next; total is the chunk count from the latest chunk.
     */
    private int currentBytes, next, total;
    private ByteArrayOutputStream pending;
    private Path serverDirectory, packDirectory;
    private boolean resourcesChanged;

    void join() {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a server entry, as in singleplayer, the key is "local". Only the first 8 bytes
        // of the hash are used, which gives a 16-character folder name.
        String identity = minecraft.getCurrentServer() == null ? "local" : minecraft.getCurrentServer().ip;
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(identity.getBytes(StandardCharsets.UTF_8));
            serverKey = HexFormat.of().formatHex(hash, 0, 8);
            serverDirectory = ManagedResourcePackSource.ROOT.resolve("servers").resolve(serverKey);
            packDirectory = serverDirectory.resolve("pack");
            Files.createDirectories(packDirectory);
            Files.createDirectories(ManagedResourcePackSource.ROOT);
            Files.deleteIfExists(ManagedResourcePackSource.ROOT.resolve("active-server.txt"));
            cleanupLegacyPacks(minecraft.getResourcePackDirectory());
            // Loads the cached files right away, so previously downloaded cosmetics work before
            // any manifest arrives.
            RuntimeWeaponAssets.reload(packDirectory);
            RuntimeBadgeFont.reload(packDirectory);
            RuntimeCapeAssets.reload(packDirectory);
            RuntimeAuraAssets.reload(packDirectory);
            System.out.println("[AmiCosmetics] Каталог runtime-ресурсов: " + packDirectory.toAbsolutePath());
        } catch (Exception e) {
            // Без каталога кэша ресурсы не принимаются.
            serverKey = "";
            serverDirectory = null;
            packDirectory = null;
            System.err.println("[AmiCosmetics] Не удалось открыть кэш ресурсов: " + e);
        }
        // Clears any transfer left over from the previous server.
        resetTransfer();
        resetManifestAssembly();
    }

    void leave() {
        resetTransfer();
        resetManifestAssembly();
    }

    void receive(JsonObject payload) {
        try {
            // A missing action throws and resets everything; unknown actions are ignored.
            String action = payload.get("action").getAsString();
            if ("SWORD_PACK_MANIFEST".equals(action)) receiveManifest(payload);
            else if ("SWORD_PACK_MANIFEST_PART".equals(action)) receiveManifestPart(payload);
            else if ("SWORD_PACK_RESOURCE_CHUNK".equals(action)) receiveChunk(payload);
        } catch (Exception e) {
            // A malformed field ends the whole transfer; the next manifest starts over.
            resetTransfer();
            resetManifestAssembly();
            System.err.println("[AmiCosmetics] Не удалось обновить ресурсы: " + e);
        }
    }

    private void receiveManifestPart(JsonObject payload) throws Exception {
        if (packDirectory == null) return;
        String manifestVersion = payload.get("version").getAsString();
        int index = payload.get("index").getAsInt();
        int pages = payload.get("total").getAsInt();
        JsonArray files = payload.getAsJsonArray("files");
        // Requires a 64-character lowercase hex version, 1 to 64 pages, an index within range and
        // at most 128 files per page.
        if (!manifestVersion.matches("[a-f0-9]{64}") || pages < 1 || pages > 64
                || index < 0 || index >= pages || files == null || files.size() > 128) return;
        // A different version or page count starts a new assembly and drops the pages of the older
        // one.
        if (!manifestVersion.equals(this.manifestVersion) || pages != manifestPageCount) {
            resetManifestAssembly();
            this.manifestVersion = manifestVersion;
            manifestPageCount = pages;
        }
        // A repeated index replaces the earlier page.
        manifestPages.put(index, files.deepCopy());
        // Since every index is checked to be below pages, a map of pages entries holds each page
        // exactly once.
        if (manifestPages.size() != manifestPageCount) return;
        JsonArray merged = new JsonArray();
        for (int page = 0; page < manifestPageCount; page++) {
            JsonArray pageFiles = manifestPages.get(page);
            if (pageFiles == null) return;
            for (JsonElement file : pageFiles) merged.add(file);
        }
        JsonObject manifest = new JsonObject();
        manifest.addProperty("version", this.manifestVersion);
        manifest.add("files", merged);
        resetManifestAssembly();
        receiveManifest(manifest);
    }

    private void receiveManifest(JsonObject payload) throws Exception {
        if (packDirectory == null) return;
        String manifestVersion = payload.get("version").getAsString();
        JsonArray files = payload.getAsJsonArray("files");
        if (!manifestVersion.matches("[a-f0-9]{64}") || files == null || files.size() > 2048) return;
        System.out.println("[AmiCosmetics] Получен манифест ресурсов: " + files.size()
                + " файлов, версия " + manifestVersion.substring(0, 12));
        // A new manifest abandons any download in progress.
        resetTransfer();
        version = manifestVersion;
        resourcesChanged = false;

        int totalBytes = 0;
        for (JsonElement fileElement : files) {
            JsonObject file = fileElement.getAsJsonObject();
            String path = file.get("path").getAsString();
            String hash = file.get("sha256").getAsString();
            int bytes = file.get("bytes").getAsInt();
            // One invalid entry drops the rest of the manifest, and nothing is requested or
            // applied.
            if (!safePath(path) || !hash.matches("[a-f0-9]{64}") || bytes < 0 || bytes > MAX_FILE) return;
            totalBytes += bytes;
            // For example, 32 files of 524288 bytes total exactly 16777216 and pass, while a 33rd
            // file of that size fails.
            if (totalBytes > MAX_PACK) return;
            Entry entry = new Entry(path, hash, bytes);
            expected.put(path, entry);
            Path target = resolve(path);
            // A stored file is reused only when it exists as a regular file and both its size and
            // its SHA-256 match.
            if (!Files.isRegularFile(target) || Files.size(target) != bytes
                    || !hash.equals(sha(Files.readAllBytes(target)))) {
                missing.add(entry);
            }
        }
        System.out.println("[AmiCosmetics] Требуется скачать файлов: " + missing.size());
        // If every file is already in place, the manifest is applied right away.
        if (missing.isEmpty()) finish();
        else requestNext();
    }

    private void receiveChunk(JsonObject payload) throws Exception {
        // Chunks for another file or hash, such as late replies, are dropped without any reset.
        if (pending == null || !currentPath.equals(payload.get("path").getAsString())
                || !currentHash.equals(payload.get("sha256").getAsString())) return;
        int index = payload.get("index").getAsInt();
        int count = payload.get("total").getAsInt();
        // Chunks must arrive in order from index 0. A base64 string of at most 8200 characters
        // decodes to at most 6150 bytes.
        if (index != next || count < 1 || count > 100
                || payload.get("data").getAsString().length() > 8200) {
            resetCurrent();
            return;
        }
        byte[] data = Base64.getDecoder().decode(payload.get("data").getAsString());
        // Stops a file from growing past its declared size before it is checked.
        if (pending.size() + data.length > currentBytes) {
            resetCurrent();
            return;
        }
        pending.write(data);
        next++;
        total = count;
        if (next != total) return;

        byte[] result = pending.toByteArray();
        // The finished bytes must match both the declared size and the SHA-256.
        if (result.length != currentBytes || !currentHash.equals(sha(result))) {
            resetCurrent();
            return;
        }
        Path target = resolve(currentPath);
        Files.createDirectories(target.getParent());
        // The temp file is made in the target folder, so the move can be atomic; where that is not
        // supported, a plain replace is used.
        Path staged = Files.createTempFile(target.getParent(), "amicosmetics-", ".tmp");
        try {
            Files.write(staged, result);
            try {
                Files.move(staged, target, StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ignored) {
                Files.move(staged, target, StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            // After a successful move the temp file is gone; this only removes it when writing or
            // moving failed.
            Files.deleteIfExists(staged);
        }
        resourcesChanged = true;
        resetCurrent();
        if (missing.isEmpty()) finish();
        else requestNext();
    }

    private void requestNext() {
        // Callers call this only when missing is not empty.
        Entry entry = missing.removeFirst();
        currentPath = entry.path();
        currentHash = entry.sha256();
        currentBytes = entry.bytes();
        next = 0;
        total = 0;
        // The initial buffer size is capped at MAX_FILE.
        pending = new ByteArrayOutputStream(Math.min(currentBytes, MAX_FILE));
        JsonObject request = new JsonObject();
        request.addProperty("action", "SWORD_PACK_RESOURCE_REQUEST");
        request.addProperty("path", currentPath);
        request.addProperty("sha256", currentHash);
        System.out.println("[AmiCosmetics] Запрос ресурса: " + currentPath + " (" + currentBytes + " байт)");
        AmiCosmeticsClient.send(request.toString());
    }

    private void finish() throws Exception {
        // Манифест без pack.mcmeta не применяется.
        if (!expected.containsKey("pack.mcmeta")) return;
        if (Files.isDirectory(packDirectory)) {
            // Regular files not listed in the manifest are deleted, but folders stay. Backslashes
            // become '/', so paths on Windows match the manifest keys.
            try (var stored = Files.walk(packDirectory)) {
                for (Path path : stored.filter(Files::isRegularFile)
                        .sorted(Comparator.reverseOrder()).toList()) {
                    String relative = packDirectory.relativize(path).toString().replace('\\', '/');
                    if (!expected.containsKey(relative)) Files.deleteIfExists(path);
                }
            }
        }
        JsonObject manifest = new JsonObject();
        manifest.addProperty("version", version);
        JsonObject files = new JsonObject();
        for (Entry entry : expected.values()) files.addProperty(entry.path(), entry.sha256());
        manifest.add("files", files);
        Files.createDirectories(serverDirectory);
        // manifest.json records the version and a hash for each path, next to the pack folder.
        Files.writeString(serverDirectory.resolve("manifest.json"), AmiCosmeticsClient.GSON.toJson(manifest),
                StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
        // Reloads the assets so the new and removed files take effect.
        RuntimeWeaponAssets.reload(packDirectory);
        RuntimeBadgeFont.reload(packDirectory);
        RuntimeCapeAssets.reload(packDirectory);
        RuntimeAuraAssets.reload(packDirectory);
        System.out.println("[AmiCosmetics] Runtime-кэш обновлён: " + expected.size() + " файлов.");
    }

    private Path resolve(String path) throws Exception {
        // After normalizing, the path must still lie inside packDirectory; a path such as "../x"
        // throws instead.
        Path target = packDirectory.resolve(path).normalize();
        if (!target.startsWith(packDirectory)) throw new SecurityException("Небезопасный путь");
        return target;
    }

    /**
     * Only pack.mcmeta, the badge font file and the listed asset patterns are allowed. Names are
     * lowercase letters, digits and underscores of 1 to 64 characters, and badge numbers have 1 to
     * 3 digits.
     */
    private static boolean safePath(String path) {
        return path.equals("pack.mcmeta")
                || path.matches("assets/amicosmetics/textures/item/[a-z0-9_]{1,64}\\.png(?:\\.mcmeta)?")
                || path.matches("assets/amicosmetics/models/item/[a-z0-9_]{1,64}\\.json")
                || path.matches("assets/amicosmetics/items/[a-z0-9_]{1,64}\\.json")
                || path.matches("assets/amicosmetics/textures/entity/cape/[a-z0-9_]{1,64}\\.png")
                || path.matches("assets/amicosmetics/auras/[a-z0-9_]{1,64}/(?:aura\\.json|[a-z0-9_]{1,64}\\.png)")
                || path.equals("assets/amicosmetics/font/badges.json")
                || path.matches("assets/amicosmetics/textures/font/server_badge_[0-9]{1,3}\\.png");
    }

    private static String sha(byte[] data) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
    }

    /**
     * Errors while listing or deleting are ignored, so this cleanup never stops join.
     */
    private static void cleanupLegacyPacks(Path packsDirectory) {
        // Удаляет старые паки amicosmetics-auto-* из каталога ресурс-паков.
        try (var packs = Files.list(packsDirectory)) {
            for (Path pack : packs.filter(path -> path.getFileName().toString()
                    .startsWith("amicosmetics-auto-")).toList()) {
                try {
                    Files.deleteIfExists(pack);
                } catch (Exception ignored) { }
            }
        } catch (Exception ignored) { }
    }

    /**
     * Clears only the file in flight; the queue and the manifest stay.
     */
    private void resetCurrent() {
        pending = null;
        currentPath = currentHash = "";
        currentBytes = next = total = 0;
    }

    /**
     * Clears the file in flight, the queue and the manifest, but not the pages being assembled.
     */
    private void resetTransfer() {
        resetCurrent();
        expected.clear();
        missing.clear();
        version = "";
    }

    /**
     * Clears the paged manifest assembly only.
     */
    private void resetManifestAssembly() {
        manifestPages.clear();
        manifestVersion = "";
        manifestPageCount = 0;
    }

    private record Entry(String path, String sha256, int bytes) { }
}
