// Stand-in for the game server's cosmetics plugin: answers the mod's JSON actions on amicosmetics:main from a state file.
package standin.cosmetics;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.network.Connection;
import net.minecraft.resources.Identifier;

/**
 * The plugin's side of the channel. The state file is read once; purchases and selections change
 * the state in memory only. Every answer is sent before {@link #receive} returns.
 */
public final class CosmeticsPluginServer implements Connection.Remote {
    public static final Identifier CHANNEL = Identifier.fromNamespaceAndPath("amicosmetics", "main");
    /** 6144 bytes make exactly 8192 base64 characters, under the client's 8200 per chunk. */
    private static final int CHUNK_BYTES = 6144;
    /** The client takes at most 128 files per manifest page. */
    private static final int MAX_PAGE = 128;
    /** The item kinds the mod knows (its ItemSkinType names). */
    private static final Set<String> ITEM_KINDS = Set.of("SWORD", "PICKAXE", "AXE", "SHOVEL", "HOE", "TOTEM");
    private static final Gson GSON = new Gson();

    private final GameProfile local;
    private final BiConsumer<Identifier, ByteBuf> toClient;
    /** The local player's snapshot, sent as SNAPSHOT with the action added. */
    private final JsonObject snapshot;
    private final List<JsonObject> others = new ArrayList<>();
    private final List<Player> players = new ArrayList<>();
    private final Set<String> silent = new HashSet<>();
    private final PackFolder pack;
    private final int pageSize;

    public record Player(GameProfile profile, double x, double y, double z) {}

    public CosmeticsPluginServer(Path stateFile, GameProfile local,
                                 BiConsumer<Identifier, ByteBuf> toClient) throws IOException {
        this.local = local;
        this.toClient = toClient;
        JsonObject state;
        try {
            state = JsonParser.parseString(Files.readString(stateFile, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("State file " + stateFile + " is not a JSON object: " + e.getMessage(), e);
        }
        snapshot = state.has("snapshot") ? state.getAsJsonObject("snapshot") : new JsonObject();
        if (state.has("players")) {
            for (JsonElement element : state.getAsJsonArray("players")) {
                JsonObject player = element.getAsJsonObject();
                others.add(player);
                players.add(new Player(new GameProfile(UUID.fromString(player.get("uuid").getAsString()),
                        player.get("name").getAsString()),
                        number(player, "x"), number(player, "y"), number(player, "z")));
            }
        }
        if (state.has("silent")) {
            for (JsonElement action : state.getAsJsonArray("silent")) silent.add(action.getAsString());
        }
        Path folder = stateFile.toAbsolutePath().getParent()
                .resolve(state.has("pack") ? state.get("pack").getAsString() : "pack");
        pack = new PackFolder(folder);
        pageSize = state.has("manifestPageSize")
                ? Math.max(1, Math.min(MAX_PAGE, state.get("manifestPageSize").getAsInt())) : MAX_PAGE;
    }

    @Override
    public Set<Identifier> channels() {
        return Set.of(CHANNEL);
    }

    /** The OTHER online players from the state, with their positions. */
    public List<Player> players() {
        return List.copyOf(players);
    }

    /** Sends one message exactly as given (the console's {@code server <json>}). */
    public void sendToClient(String json) {
        String action;
        try {
            JsonObject object = JsonParser.parseString(json).getAsJsonObject();
            action = object.has("action") ? object.get("action").getAsString() : "(no action)";
        } catch (RuntimeException e) {
            action = "(not a JSON object)";
        }
        log("-> " + action + " (console)");
        write(json);
    }

    @Override
    public void receive(Identifier channel, ByteBuf data) {
        byte[] bytes = new byte[data.readableBytes()];
        data.readBytes(bytes);
        if (!CHANNEL.equals(channel)) {
            log("<- frame on " + channel + " ignored");
            return;
        }
        JsonObject request;
        String action;
        try {
            request = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            action = request.get("action").getAsString();
        } catch (RuntimeException e) {
            log("<- malformed frame (" + bytes.length + " bytes)");
            notice("Неверный запрос", true);
            return;
        }
        log("<- " + describe(request));
        if (silent.contains(action)) {
            log("   " + action + " left unanswered (silent)");
            return;
        }
        try {
            switch (action) {
                case "HELLO" -> hello();
                case "SNAPSHOT" -> sendSnapshot();
                case "RESOURCE_SYNC" -> manifest();
                case "SWORD_PACK_RESOURCE_REQUEST" -> resource(request);
                case "TITLE_BUY" -> titleBuy(request);
                case "ITEM_SKIN_BUY" -> itemSkinBuy(request);
                case "TITLE_SELECT" -> titleSelect(request);
                case "ITEM_SKIN_SELECT" -> itemSkinSelect(request);
                default -> notice("Неизвестное действие: " + action, true);
            }
        } catch (IOException | RuntimeException e) {
            log("   " + action + " failed: " + e);
            notice("Не удалось выполнить " + action, true);
        }
    }

    // ---- actions ----

    private void hello() {
        sendSnapshot();
        titleState(local.id(), local.name(), index(snapshot, "selectedPrefix"), index(snapshot, "selectedSuffix"));
        String localSword = text(snapshot, "selectedWeaponSkin");
        if (!localSword.isEmpty()) weaponSkinState(local.id(), local.name(), localSword);
        if (snapshot.has("selectedItemSkins")) itemSkinState(local.id(), local.name(), snapshot.getAsJsonObject("selectedItemSkins"));
        for (JsonObject player : others) {
            UUID id = UUID.fromString(player.get("uuid").getAsString());
            String name = player.get("name").getAsString();
            titleState(id, name, index(player, "prefixIndex"), index(player, "suffixIndex"));
            if (player.has("equipped") || player.has("owned")) {
                JsonObject message = message("EQUIPMENT");
                message.addProperty("player", id.toString());
                message.add("equipped", player.has("equipped") ? player.get("equipped").deepCopy() : new JsonObject());
                message.add("owned", player.has("owned") ? player.get("owned").deepCopy() : new JsonArray());
                send(message, name);
            }
            String sword = text(player, "weaponSkin");
            if (!sword.isEmpty()) weaponSkinState(id, name, sword);
            if (player.has("itemSkins")) itemSkinState(id, name, player.getAsJsonObject("itemSkins"));
        }
    }

    private void manifest() throws IOException {
        List<PackFolder.Entry> entries = pack.list();
        String version = PackFolder.version(entries);
        if (entries.size() <= pageSize) {
            JsonObject message = message("SWORD_PACK_MANIFEST");
            message.addProperty("version", version);
            message.add("files", files(entries));
            send(message, entries.size() + " files, version " + version.substring(0, 12));
            return;
        }
        int total = (entries.size() + pageSize - 1) / pageSize;
        for (int index = 0; index < total; index++) {
            List<PackFolder.Entry> page = entries.subList(index * pageSize, Math.min(entries.size(), (index + 1) * pageSize));
            JsonObject message = message("SWORD_PACK_MANIFEST_PART");
            message.addProperty("index", index);
            message.addProperty("total", total);
            message.addProperty("version", version);
            message.add("files", files(page));
            send(message, (index + 1) + "/" + total + ", " + page.size() + " files");
        }
    }

    private void resource(JsonObject request) throws IOException {
        String path = request.get("path").getAsString();
        String hash = request.get("sha256").getAsString();
        byte[] data = pack.read(path);
        if (data == null) {
            log("   refused: " + path + " is not a file in the pack folder");
            notice("Ресурс не найден: " + path, true);
            return;
        }
        if (!PackFolder.sha256(data).equals(hash)) {
            log("   refused: " + path + " has changed since the manifest");
            notice("Ресурс изменился: " + path, true);
            return;
        }
        // An empty file still goes as one chunk with empty data.
        int total = Math.max(1, (data.length + CHUNK_BYTES - 1) / CHUNK_BYTES);
        for (int index = 0; index < total; index++) {
            int from = index * CHUNK_BYTES;
            int to = Math.min(data.length, from + CHUNK_BYTES);
            byte[] part = new byte[to - from];
            System.arraycopy(data, from, part, 0, part.length);
            JsonObject message = message("SWORD_PACK_RESOURCE_CHUNK");
            message.addProperty("path", path);
            message.addProperty("sha256", hash);
            message.addProperty("index", index);
            message.addProperty("total", total);
            message.addProperty("data", Base64.getEncoder().encodeToString(part));
            send(message, (index + 1) + "/" + total + " " + path);
        }
    }

    private void titleBuy(JsonObject request) {
        String kind = request.get("kind").getAsString();
        int index = request.get("index").getAsInt();
        // The detail screen knows a badge as "badge_<index>", whatever its side.
        String product = "badge_" + index;
        if (!kind.equals("prefix") && !kind.equals("suffix")) {
            purchaseFailed(product, "Неизвестный вид значка: " + kind);
            return;
        }
        JsonArray names = array(snapshot, kind.equals("prefix") ? "prefixes" : "suffixes");
        if (index < 0 || index >= names.size()) {
            purchaseFailed(product, "Такого значка нет");
            return;
        }
        JsonArray owned = array(snapshot, kind.equals("prefix") ? "ownedPrefixes" : "ownedSuffixes");
        if (containsInt(owned, index)) {
            purchaseFailed(product, "Значок уже куплен");
            return;
        }
        // Same rule as the menu: the price is badgePrices[index], 100 when not listed.
        JsonArray prices = array(snapshot, "badgePrices");
        int price = index < prices.size() ? prices.get(index).getAsInt() : 100;
        if (pay(product, price)) {
            owned.add(index);
            snapshot.add(kind.equals("prefix") ? "ownedPrefixes" : "ownedSuffixes", owned);
            purchased(product, names.get(index).getAsString(), price);
        }
    }

    private void itemSkinBuy(JsonObject request) {
        String kind = request.get("kind").getAsString();
        String id = request.get("id").getAsString();
        JsonObject skin = findSkin(id);
        if (skin == null || !kind.equals(skinType(skin))) {
            purchaseFailed(id, "Такого скина нет");
            return;
        }
        String ownedKey = ownedSkinsKey();
        JsonArray owned = array(snapshot, ownedKey);
        if (containsString(owned, id)) {
            purchaseFailed(id, "Скин уже куплен");
            return;
        }
        int price = skin.get("price").getAsInt();
        if (pay(id, price)) {
            owned.add(id);
            snapshot.add(ownedKey, owned);
            purchased(id, text(skin, "name").isEmpty() ? id : text(skin, "name"), price);
        }
    }

    private void titleSelect(JsonObject request) {
        String kind = request.get("kind").getAsString();
        int index = request.get("index").getAsInt();
        if (!kind.equals("prefix") && !kind.equals("suffix")) {
            notice("Неизвестный вид значка: " + kind, true);
            return;
        }
        // -1 takes the badge off; any other index must be owned on that side.
        if (index != -1 && !containsInt(array(snapshot, kind.equals("prefix") ? "ownedPrefixes" : "ownedSuffixes"), index)) {
            notice("Этот значок не куплен", true);
            return;
        }
        snapshot.addProperty(kind.equals("prefix") ? "selectedPrefix" : "selectedSuffix", index);
        titleState(local.id(), local.name(), index(snapshot, "selectedPrefix"), index(snapshot, "selectedSuffix"));
        // The menu reads the selection from the snapshot, so it gets a fresh one.
        sendSnapshot();
    }

    private void itemSkinSelect(JsonObject request) {
        String kind = request.get("kind").getAsString();
        String id = request.get("id").getAsString();
        if (!ITEM_KINDS.contains(kind)) {
            notice("Неизвестный вид предмета: " + kind, true);
            return;
        }
        // An empty id takes the skin off; any other must be an owned skin of that kind.
        if (!id.isEmpty()) {
            JsonObject skin = findSkin(id);
            if (skin == null || !kind.equals(skinType(skin)) || !containsString(array(snapshot, ownedSkinsKey()), id)) {
                notice("Этот скин не куплен", true);
                return;
            }
        }
        JsonObject selected = snapshot.has("selectedItemSkins") ? snapshot.getAsJsonObject("selectedItemSkins") : new JsonObject();
        selected.addProperty(kind, id);
        snapshot.add("selectedItemSkins", selected);
        if (kind.equals("SWORD")) snapshot.addProperty("selectedWeaponSkin", id);
        itemSkinState(local.id(), local.name(), selected);
        if (kind.equals("SWORD")) weaponSkinState(local.id(), local.name(), id);
        // The menu and the local player's hands read the selection from the snapshot.
        sendSnapshot();
    }

    // ---- answers ----

    private void sendSnapshot() {
        JsonObject message = message("SNAPSHOT");
        for (Map.Entry<String, JsonElement> entry : snapshot.entrySet()) message.add(entry.getKey(), entry.getValue().deepCopy());
        send(message, "coins " + (snapshot.has("coins") ? snapshot.get("coins").getAsInt() : 0));
    }

    private void titleState(UUID player, String name, int prefix, int suffix) {
        JsonObject message = message("TITLE_STATE");
        message.addProperty("player", player.toString());
        message.addProperty("prefixIndex", prefix);
        message.addProperty("suffixIndex", suffix);
        send(message, name + " " + prefix + "/" + suffix);
    }

    private void weaponSkinState(UUID player, String name, String skin) {
        JsonObject message = message("WEAPON_SKIN_STATE");
        message.addProperty("player", player.toString());
        message.addProperty("skin", skin);
        send(message, name + " " + (skin.isEmpty() ? "(none)" : skin));
    }

    private void itemSkinState(UUID player, String name, JsonObject skins) {
        JsonObject message = message("ITEM_SKIN_STATE");
        message.addProperty("player", player.toString());
        message.add("skins", skins.deepCopy());
        send(message, name + " " + skins);
    }

    private void notice(String text, boolean error) {
        JsonObject message = message("NOTICE");
        message.addProperty("message", text);
        message.addProperty("error", error);
        send(message, (error ? "error: " : "") + text);
    }

    /** Takes the price from the coins, or answers a failed purchase when they are short. */
    private boolean pay(String product, int price) {
        int coins = snapshot.has("coins") ? snapshot.get("coins").getAsInt() : 0;
        if (coins < price) {
            purchaseFailed(product, "Недостаточно эмикоинов: нужно " + price + ", есть " + coins);
            return false;
        }
        snapshot.addProperty("coins", coins - price);
        return true;
    }

    private void purchased(String product, String name, int price) {
        JsonObject message = message("PURCHASE_RESULT");
        message.addProperty("success", true);
        message.addProperty("product", product);
        message.addProperty("message", "Куплено: " + name + " за " + price + " эмикоинов");
        send(message, product + " ok");
        sendSnapshot();
    }

    private void purchaseFailed(String product, String reason) {
        JsonObject message = message("PURCHASE_RESULT");
        message.addProperty("success", false);
        message.addProperty("product", product);
        message.addProperty("message", reason);
        send(message, product + " failed: " + reason);
    }

    private static JsonObject message(String action) {
        JsonObject message = new JsonObject();
        message.addProperty("action", action);
        return message;
    }

    private void send(JsonObject message, String note) {
        log("-> " + message.get("action").getAsString() + (note.isEmpty() ? "" : " " + note));
        write(GSON.toJson(message));
    }

    private void write(String json) {
        ByteBuf buffer = Unpooled.buffer();
        buffer.writeBytes(json.getBytes(StandardCharsets.UTF_8));
        toClient.accept(CHANNEL, buffer);
    }

    // ---- state helpers ----

    /** Item skins as the menu lists them: itemSkins, or weaponSkins when there is no itemSkins. */
    private JsonObject findSkin(String id) {
        JsonArray skins = array(snapshot, snapshot.has("itemSkins") ? "itemSkins" : "weaponSkins");
        for (JsonElement element : skins) {
            if (id.equals(text(element.getAsJsonObject(), "id"))) return element.getAsJsonObject();
        }
        return null;
    }

    /** A skin without a type is a sword, as in the menu. */
    private static String skinType(JsonObject skin) {
        return skin.has("type") ? skin.get("type").getAsString() : "SWORD";
    }

    /** Owned skins are in ownedItemSkins, or ownedWeaponSkins when only that one exists. */
    private String ownedSkinsKey() {
        return !snapshot.has("ownedItemSkins") && snapshot.has("ownedWeaponSkins") ? "ownedWeaponSkins" : "ownedItemSkins";
    }

    private static JsonArray files(List<PackFolder.Entry> entries) {
        JsonArray files = new JsonArray();
        for (PackFolder.Entry entry : entries) {
            JsonObject file = new JsonObject();
            file.addProperty("path", entry.path());
            file.addProperty("sha256", entry.sha256());
            file.addProperty("bytes", entry.bytes());
            files.add(file);
        }
        return files;
    }

    private static JsonArray array(JsonObject object, String key) {
        return object.has(key) && object.get(key).isJsonArray() ? object.getAsJsonArray(key) : new JsonArray();
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) && object.get(key).isJsonPrimitive() ? object.get(key).getAsString() : "";
    }

    private static int index(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsInt() : -1;
    }

    private static double number(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsDouble() : 0;
    }

    private static boolean containsInt(JsonArray array, int value) {
        for (JsonElement element : array) if (element.getAsInt() == value) return true;
        return false;
    }

    private static boolean containsString(JsonArray array, String value) {
        for (JsonElement element : array) if (value.equals(element.getAsString())) return true;
        return false;
    }

    /** The request's action and its other fields, e.g. "TITLE_BUY kind=prefix index=3". */
    private static String describe(JsonObject request) {
        StringBuilder line = new StringBuilder(request.get("action").getAsString());
        for (Map.Entry<String, JsonElement> entry : request.entrySet()) {
            if (!entry.getKey().equals("action")) line.append(' ').append(entry.getKey()).append('=').append(entry.getValue());
        }
        return line.toString();
    }

    private static void log(String line) {
        System.out.println("[server] " + line);
    }
}
