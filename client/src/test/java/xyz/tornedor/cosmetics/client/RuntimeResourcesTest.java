/*
 * Drives a started game through server joins and raw server messages to check the client's
 * per-server resource cache, its runtime badge font and the pack it offers from that cache. One
 * state object is built once and pointed at a writable copy of the example pack. Every join
 * rewrites that state with a manifest page size and a list of silent actions, saves it, then runs
 * the join command. Cache paths are derived from the server address the way the client keys them,
 * so tests can seed, inspect and delete cached files directly. Each test joins its own address,
 * which keeps the caches apart.
 */
package xyz.tornedor.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 4, 13 and 18: the per-server pack cache, the badge font and the managed pack source. */
class RuntimeResourcesTest {
    /**
     * State shared by all tests; join overwrites manifestPageSize and silent on it before saving,
     * so no test inherits another's settings.
     */
    static JsonObject state;
    /**
     * Writable copy of the example pack that the state's pack property names; the first test
     * rewrites its pack.mcmeta.
     */
    static Path pack;

    @BeforeAll
    static void start() throws Exception {
        state = Game.exampleState();
        Game.start(state);
        // A copy of the example pack that tests may change.
        pack = Game.dir.resolve("served");
        // Files.walk yields the root first and each directory before its contents. The root
        // relativizes to an empty path and so copies onto pack itself, and every folder exists
        // before files are copied into it.
        try (Stream<Path> files = Files.walk(Game.EXAMPLE.resolve("pack"))) {
            for (Path file : files.toList()) Files.copy(file, pack.resolve(Game.EXAMPLE.resolve("pack").relativize(file).toString()));
        }
        // Added after start; the writeState in join is what saves it along with the rest of the
        // state.
        state.addProperty("pack", pack.toString());
    }

    @Test
    void joinFetchesMissingAndChangedFilesOnceAndDeletesStaleOnes() throws Exception {
        // Seed the cache so that ring.png matches the served copy, pack.mcmeta holds different
        // bytes, and old_blade.png is a file the sync is expected to delete.
        Path cache = cache("pack.test");
        String ring = "assets/amicosmetics/auras/frost_aura/ring.png";
        Files.createDirectories(cache.resolve(ring).getParent());
        Files.copy(pack.resolve(ring), cache.resolve(ring));
        Files.writeString(cache.resolve("pack.mcmeta"), "{}");
        Path stale = cache.resolve("assets/amicosmetics/textures/item/old_blade.png");
        Files.createDirectories(stale.getParent());
        Files.writeString(stale, "old");
        // The served pack.mcmeta spans three chunks; the manifest comes in three parts.
        Files.writeString(pack.resolve("pack.mcmeta"), "{\"pack\":{\"pack_format\":64,\"description\":\"" + "x".repeat(14000) + "\"}}");
        // A page size of 4 with 10 manifest files gives ceil(10/4) = 3 manifest parts.
        String first = join("pack.test", 4);
        assertTrue(first.contains("-> SWORD_PACK_MANIFEST_PART 3/3"), first);
        // split with limit -1 keeps trailing empty pieces, so pieces minus one counts the
        // occurrences. That is 10 files minus the already matching ring.png, giving 9 requests.
        assertEquals(9, first.split("<- SWORD_PACK_RESOURCE_REQUEST", -1).length - 1, first);
        assertFalse(first.contains("REQUEST path=\"" + ring), first);
        assertTrue(first.contains("-> SWORD_PACK_RESOURCE_CHUNK 3/3 pack.mcmeta"), first);
        // After the sync, every served file is byte-identical in the cache.
        try (Stream<Path> files = Files.walk(pack)) {
            for (Path file : files.filter(Files::isRegularFile).toList())
                assertArrayEquals(Files.readAllBytes(file), Files.readAllBytes(cache.resolve(pack.relativize(file).toString())));
        }
        assertFalse(Files.exists(stale));
        // manifest.json is stored beside the pack folder, not inside it, and records each file's
        // lowercase hex SHA-256.
        JsonObject manifest = JsonParser.parseString(Files.readString(cache.resolveSibling("manifest.json"))).getAsJsonObject();
        assertEquals(10, manifest.getAsJsonObject("files").size());
        assertEquals(sha(Files.readAllBytes(pack.resolve("pack.mcmeta"))), manifest.getAsJsonObject("files").get("pack.mcmeta").getAsString());
        // The log shows only the first 12 characters of the manifest version.
        assertTrue(first.contains("Получен манифест ресурсов: 10 файлов, версия " + manifest.get("version").getAsString().substring(0, 12)), first);
        for (String loaded : List.of("Runtime-скинов предметов: 3", "Runtime-баджей загружено: 1", "Runtime-плащей: 1 [ember_cape]", "Runtime-аур: 1 [frost_aura]"))
            assertTrue(first.contains(loaded), loaded);

        // With one page and a cache that already matches, nothing is requested, yet the cache is
        // still reported as updated with all 10 files.
        String second = join("pack.test", 128);
        assertTrue(second.contains("-> SWORD_PACK_MANIFEST 10 files"), second);
        assertFalse(second.contains("SWORD_PACK_RESOURCE_REQUEST"), second);
        assertTrue(second.contains("Runtime-кэш обновлён: 10 файлов."), second);
    }

    @Test
    void badgeFontIdGivesRuntimeSetWithBuiltinAndServerGlyphs() throws Exception {
        join("font.test", 128);
        Object id = Game.call(Game.type("net.minecraft.resources.Identifier"), "fromNamespaceAndPath", "amicosmetics_runtime", "badges");
        Object fonts = Game.field(Game.minecraft(), "fontManager");
        Map<?, ?> sets = (Map<?, ?>) Game.field(fonts, "fontSets");
        Object runtime = Game.call(Game.type("xyz.tornedor.cosmetics.client.RuntimeBadgeFont"), "get");
        // The runtime font set is registered in the font manager's map under
        // amicosmetics_runtime:badges.
        assertSame(runtime, sets.get(id));
        // Once the entry is removed from the map, getFontSetRaw must still return the same runtime
        // set for that id.
        sets.remove(id);
        assertSame(runtime, Game.call(fonts, "getFontSetRaw", id));
        // Bundle 0 is the server's 36x9 strip (its frame 3 is 9x9, not blank); bundle 1 is a blank 8x8 cell of the atlas.
        Object strip = Game.call(runtime, "getGlyph", 0xE103);
        assertEquals(9, Game.field(strip, "width"));
        assertNotEquals(0, Game.call(Game.field(strip, "texture"), "getPixel", (int) Game.field(strip, "x") + 4, (int) Game.field(strip, "y") + 4));
        assertEquals(8, Game.field(Game.call(runtime, "getGlyph", 0xE104), "width"));
        // A code point with no glyph in either bundle yields null rather than some fallback glyph.
        assertNull(Game.call(runtime, "getGlyph", 0xE150));
    }

    @Test
    void packScanOffersCachedPackOnlyWhenActiveServerNamesFolderWithPackMcmeta() throws Exception {
        join("managed.test", 128);
        Path active = Game.dir.resolve("amicosmetics/active-server.txt");
        // The cache exists after the join, but until active-server.txt names this server's key the
        // pack list stays empty.
        assertTrue(Game.run("packs").contains("[packs] []"));
        Files.writeString(active, key("managed.test"));
        assertTrue(Game.run("packs").contains("[packs] [amicosmetics-managed]"));
        // Without pack.mcmeta, the cached folder is no longer offered.
        Files.delete(cache("managed.test").resolve("pack.mcmeta"));
        assertTrue(Game.run("packs").contains("[packs] []"));
    }

    @Test
    void manifestWithBadEntryOrWithoutPackMcmetaIsNotApplied() throws Exception {
        // The join lists RESOURCE_SYNC as silent; the manifests below are then fed in directly as
        // server messages.
        join("manifest.test", 128, "RESOURCE_SYNC");
        // A stale file that a rejected or empty manifest must leave in place.
        Path stale = cache("manifest.test").resolve("assets/amicosmetics/textures/item/old_blade.png");
        Files.createDirectories(stale.getParent());
        Files.writeString(stale, "old");
        byte[] meta = "{\"pack\":{}}".getBytes(StandardCharsets.UTF_8);
        JsonObject good = entry("pack.mcmeta", meta);
        JsonObject upper = entry("pack.mcmeta", meta);
        upper.addProperty("sha256", sha(meta).toUpperCase());
        // One byte over 512 KiB: 512 * 1024 + 1 = 524289.
        JsonObject oversize = entry("assets/amicosmetics/textures/item/big.png", meta);
        oversize.addProperty("bytes", 512 * 1024 + 1);
        // Each bad entry is paired with the good pack.mcmeta: a path leaving the pack folder, an
        // uppercase path, an uppercase hash or an oversize file. The whole manifest is then
        // rejected, so even the good file is not requested.
        for (JsonObject bad : List.of(entry("../manifest.json", meta),
                entry("assets/amicosmetics/textures/item/Blade.png", meta), upper, oversize)) {
            String output = server(manifest(good, bad));
            assertTrue(output.contains("Получен манифест ресурсов: 2 файлов"), output);
            assertFalse(output.contains("Требуется скачать") || output.contains("<- SWORD_PACK_RESOURCE_REQUEST"), output);
        }
        // An empty manifest parses with nothing to download, but without pack.mcmeta it is never
        // applied: no update line, no deletion and no manifest.json.
        String empty = server(manifest());
        assertTrue(empty.contains("Требуется скачать файлов: 0"), empty);
        assertFalse(empty.contains("Runtime-кэш обновлён"), empty);
        assertTrue(Files.exists(stale));
        assertFalse(Files.exists(cache("manifest.test").resolveSibling("manifest.json")));
    }

    @Test
    void chunkOutOfOrderOrWithBadHashDropsTheFile() throws Exception {
        join("chunk.test", 128, "RESOURCE_SYNC", "SWORD_PACK_RESOURCE_REQUEST");
        // Two equal halves: swapped chunks would still add up to the right bytes.
        byte[] half = "0123456789abcdef".getBytes(StandardCharsets.UTF_8), data = "0123456789abcdef".repeat(2).getBytes(StandardCharsets.UTF_8);
        String fetch = manifest(entry("pack.mcmeta", data)), hash = sha(data);
        // Chunk messages for the same 32-byte file, as two 16-byte halves with index 0 and 1 of a
        // total of 2.
        String first = chunk(hash, half, 0, 2), second = chunk(hash, half, 1, 2);
        // Flipping one bit in byte 3 keeps the length at 32 but changes the SHA-256, so a single
        // chunk carrying these bytes must fail the hash check.
        byte[] flipped = data.clone();
        flipped[3] ^= 1;
        // Each bad sequence starts from a fresh manifest so the file is requested again;
        // afterwards nothing may be written.
        for (List<String> bad : List.of(List.of(second, first), List.of(chunk(hash, flipped, 0, 1)))) {
            assertTrue(server(fetch).contains("Запрос ресурса: pack.mcmeta"));
            for (String message : bad) server(message);
            assertFalse(Files.exists(cache("chunk.test").resolve("pack.mcmeta")));
        }
        // The same halves sent in order 0 then 1 complete the file and match the hash.
        server(fetch);
        server(first);
        assertTrue(server(second).contains("Runtime-кэш обновлён: 1 файлов."));
        assertArrayEquals(data, Files.readAllBytes(cache("chunk.test").resolve("pack.mcmeta")));
    }

    /**
     * Returns everything the join printed; pageSize and silent apply to this join and every later
     * message until the next join.
     */
    static String join(String address, int pageSize, String... silent) throws Exception {
        state.addProperty("manifestPageSize", pageSize);
        JsonArray quiet = new JsonArray();
        for (String action : silent) quiet.add(action);
        state.add("silent", quiet);
        Game.writeState(state);
        return Game.run("join " + address);
    }

    static String server(String json) throws Exception {
        return Game.run("server " + json);
    }

    /**
     * The version is a fixed 64-character string, and entries keep their order; with no entries
     * the files array is empty.
     */
    static String manifest(JsonObject... entries) {
        JsonObject manifest = new JsonObject();
        manifest.addProperty("action", "SWORD_PACK_MANIFEST");
        manifest.addProperty("version", "ab".repeat(32));
        JsonArray files = new JsonArray();
        for (JsonObject entry : entries) files.add(entry);
        manifest.add("files", files);
        return manifest.toString();
    }

    /**
     * sha256 and bytes are computed from data, so a test wanting a bad entry overwrites them
     * afterwards.
     */
    static JsonObject entry(String path, byte[] data) throws Exception {
        JsonObject entry = new JsonObject();
        entry.addProperty("path", path);
        entry.addProperty("sha256", sha(data));
        entry.addProperty("bytes", data.length);
        return entry;
    }

    /**
     * Always describes pack.mcmeta. hash is the whole file's SHA-256, while data holds only this
     * chunk, sent as Base64.
     */
    static String chunk(String hash, byte[] data, int index, int total) {
        JsonObject chunk = new JsonObject();
        chunk.addProperty("action", "SWORD_PACK_RESOURCE_CHUNK");
        chunk.addProperty("path", "pack.mcmeta");
        chunk.addProperty("sha256", hash);
        chunk.addProperty("index", index);
        chunk.addProperty("total", total);
        chunk.addProperty("data", Base64.getEncoder().encodeToString(data));
        return chunk.toString();
    }

    static String sha(byte[] data) throws Exception {
        // HexFormat.of() writes lowercase digits, the only form the client accepted in the
        // uppercase-hash case above.
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
    }

    /** The cache key: the first 8 bytes of the address's SHA-256 in hex. */
    static String key(String address) throws Exception {
        return sha(address.getBytes(StandardCharsets.UTF_8)).substring(0, 16);
    }

    /**
     * The returned folder is servers/<key>/pack; manifest.json sits beside it.
     */
    static Path cache(String address) throws Exception {
        return Game.dir.resolve("amicosmetics/servers").resolve(key(address)).resolve("pack");
    }
}
