/*
 * Client side of a JSON-over-payload cosmetics protocol: one custom channel is registered both
 * ways, each incoming message is run on the client thread through receive, and the results land in
 * static state read by screens, renderers and the lookup helpers. The local player's data lives in
 * snapshot, other players' equipment in remoteEquipment, and the helpers pick between them by
 * UUID. Joining a server resets that state and sends HELLO, resent every 40 ticks until the local
 * player's TITLE_STATE arrives. Each tick also drains the open key, ticks pets and spawns fallback
 * particles.
 */
package xyz.tornedor.cosmetics.client;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class AmiCosmeticsClient implements ClientModInitializer {
    public static final Gson GSON = new Gson();
    private static final SystemToast.SystemToastId COIN_TOAST = new SystemToast.SystemToastId();
    /**
     * Latest SNAPSHOT object for the local player; replaced whole on SNAPSHOT, reset to empty on
     * join, and patched in place by EQUIPMENT and EARN_PROGRESS, so readers may see fields from
     * several messages at once.
     */
    public static JsonObject snapshot = new JsonObject();
    /**
     * Last EQUIPMENT message per player UUID, the local player included, though the lookups below
     * read snapshot for the local player instead.
     */
    public static final Map<UUID, JsonObject> remoteEquipment = new HashMap<>();
    public static CosmeticsScreen activeScreen;
    public static TitlesScreen titlesScreen;
    /**
     * TITLE_STATE object per player; ITEM_SKIN_STATE adds an "itemSkins" member, creating an empty
     * entry first if none exists, and a later TITLE_STATE replaces the whole entry including that
     * member.
     */
    public static final Map<UUID, JsonObject> titles = new HashMap<>();
    public static final Map<UUID, String> weaponSkins = new HashMap<>();
    /**
     * Skin ids from the latest SNAPSHOT that passed the id pattern check in receive.
     */
    public static final Set<String> availableWeaponSkins = new HashSet<>();
    private static final WeaponPackClient weaponPackClient = new WeaponPackClient();
    static final PetManager PETS = new PetManager();
    public static String previewCapeId;
    public static String previewAuraId;
    /**
     * Message shown until noticeUntil (epoch milliseconds, five seconds after arrival);
     * noticeError marks it as a failure.
     */
    static String notice = "";
    static boolean noticeError;
    static long noticeUntil;
    /**
     * Epoch milliseconds of the last SNAPSHOT or EARN_PROGRESS, and 0 after joining until one
     * arrives.
     */
    static long progressReceivedAt;
    private int particleTick;
    /**
     * Ticks since the last HELLO retry and HELLO messages actually sent in this connection; both
     * are reset on join.
     */
    private int helloRetryTicks;
    private int helloRetries;
    private boolean awaitingInitialSync;

    @Override
    public void onInitializeClient() {
        System.out.println("[AmiCosmetics] Клиент 0.2-beta для Minecraft 26.3 загружен; runtime-атлас бейджей защищён от очистки.");
        DynamicWeaponItemModel.register();
        PETS.register();
        // Both directions use the same type and codec, so send and the receiver below share one
        // channel id.
        PayloadTypeRegistry.clientboundPlay().register(AmiPayload.TYPE, AmiPayload.CODEC.cast());
        PayloadTypeRegistry.serverboundPlay().register(AmiPayload.TYPE, AmiPayload.CODEC.cast());
        // Networking callbacks run off the client thread, so the JSON is handed to it; receive
        // then mutates the static maps on the same thread as the tick handler reads them.
        ClientPlayNetworking.registerGlobalReceiver(AmiPayload.TYPE, (payload, context) ->
                context.client().execute(() -> receive(payload.json())));
        // Action-bar overlay messages pass unchanged; other game messages go through
        // TitleChatFormatter.
        ClientReceiveMessageEvents.MODIFY_GAME.register((message, overlay) ->
                overlay ? message : TitleChatFormatter.game(message));

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            weaponPackClient.join();
            titles.clear();
            weaponSkins.clear();
            availableWeaponSkins.clear();
            remoteEquipment.clear();
            PETS.clear();
            snapshot = new JsonObject();
            progressReceivedAt = 0L;
            // The flag and counters must be reset before requestInitialSync, which sends nothing
            // unless awaitingInitialSync is true and fewer than 30 HELLOs went out.
            awaitingInitialSync = true;
            helloRetryTicks = 0;
            helloRetries = 0;
            requestInitialSync();
            send("{\"action\":\"RESOURCE_SYNC\"}");
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            PETS.clear();
            weaponPackClient.leave();
        });

        KeyMapping.Category category = KeyMapping.Category.register(
                Identifier.fromNamespaceAndPath("amicosmetics", "main"));
        KeyMapping open = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.amicosmetics.open", InputConstants.Type.KEYBOARD, 14, category));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The counter advances only while a connection exists, so at 20 ticks per second this
            // retries about every two seconds; once 30 HELLOs are sent, requestInitialSync does
            // nothing and the timer keeps cycling harmlessly.
            if (awaitingInitialSync && client.getConnection() != null && ++helloRetryTicks >= 40) {
                helloRetryTicks = 0;
                requestInitialSync();
            }
            while (open.consumeClick()) client.setScreenAndShow(new TitlesScreen());
            PETS.tick(client);
            renderParticles(client);
        });
    }

    private void requestInitialSync() {
        // helloRetries counts only HELLOs actually sent, so ticks where the channel is not yet
        // sendable do not use up the 30-send cap.
        if (awaitingInitialSync && helloRetries < 30 && ClientPlayNetworking.canSend(AmiPayload.TYPE)) {
            ClientPlayNetworking.send(AmiPayload.json("{\"action\":\"HELLO\"}"));
            helloRetries++;
        }
    }

    private void receive(String json) {
        // First pass only sizes BadgeGlyph from the SNAPSHOT "prefixes" array; its errors are
        // swallowed so the full dispatch below still runs.
        try {
            JsonObject object = JsonParser.parseString(json).getAsJsonObject();
            if ("SNAPSHOT".equals(object.get("action").getAsString())
                    && object.has("prefixes") && object.get("prefixes").isJsonArray()) {
                BadgeGlyph.setCount(object.getAsJsonArray("prefixes").size());
            }
        } catch (Exception ignored) {
        }
        try {
            JsonObject object = JsonParser.parseString(json).getAsJsonObject();
            String action = object.get("action").getAsString();
            // Every action with this prefix belongs to the weapon pack client and skips the rest
            // of the dispatch.
            if (action.startsWith("SWORD_PACK_")) { weaponPackClient.receive(object); return; }
            if (action.equals("SNAPSHOT")) {
                // The snapshot is swapped before the skin list is rebuilt, so a bad skin entry
                // that throws leaves the new snapshot in place but the skin list partly filled.
                snapshot = object;
                PETS.syncCatalog(object);
                ProductDetailScreen.snapshotUpdated();
                availableWeaponSkins.clear();
                if (object.has("weaponSkins") && object.get("weaponSkins").isJsonArray()) {
                    for (JsonElement element : object.getAsJsonArray("weaponSkins")) {
                        String id = element.getAsJsonObject().get("id").getAsString();
                        // Keeps ids of 1 to 64 lowercase letters, digits or underscores:
                        // "fire_blade" is added, "Fire-Blade" or a 65-character id is dropped.
                        if (id.matches("[a-z0-9_]{1,64}")) availableWeaponSkins.add(id);
                    }
                }
                // The selected skin is stored under the local player's UUID, so it needs a player
                // to exist when the SNAPSHOT arrives.
                if (object.has("selectedWeaponSkin") && Minecraft.getInstance().player != null) {
                    weaponSkins.put(Minecraft.getInstance().player.getUUID(), object.get("selectedWeaponSkin").getAsString());
                }
                progressReceivedAt = System.currentTimeMillis();
                if (titlesScreen != null) titlesScreen.rebuild();
            } else if (action.equals("EQUIPMENT")) {
                UUID id = UUID.fromString(object.get("player").getAsString());
                remoteEquipment.put(id, object);
                // For the local player, owned and equipped are copied into snapshot as well,
                // because the lookups read snapshot for that UUID rather than remoteEquipment.
                if (Minecraft.getInstance().player != null && id.equals(Minecraft.getInstance().player.getUUID())) {
                    if (object.has("owned")) snapshot.add("owned", object.get("owned"));
                    if (object.has("equipped")) snapshot.add("equipped", object.get("equipped"));
                }
            } else if (action.equals("PURCHASE_RESULT")) {
                // A missing "success" counts as failure and a missing "product" becomes an empty
                // string; the notice fields below use the same success rule.
                ProductDetailScreen.purchaseResult(object.has("success") && object.get("success").getAsBoolean(),
                        object.has("product") ? object.get("product").getAsString() : "");
                notice = object.has("message") ? object.get("message").getAsString() : "";
                noticeError = !(object.has("success") && object.get("success").getAsBoolean());
                noticeUntil = System.currentTimeMillis() + 5_000L;
            } else if (action.equals("EARN_PROGRESS")) {
                // Only keys present in the message overwrite snapshot; absent ones keep their
                // previous values.
                for (String key : new String[]{"earnSeconds", "earnToday", "earnRequired", "earnLimit",
                        "earnReward", "earnNextTick", "earnPaused"}) { if (object.has(key)) snapshot.add(key, object.get(key)); }
                progressReceivedAt = System.currentTimeMillis();
            } else if (action.equals("WEAPON_SKIN_STATE")) {
                weaponSkins.put(UUID.fromString(object.get("player").getAsString()), object.get("skin").getAsString());
            } else if (action.equals("ITEM_SKIN_STATE")) {
                UUID id = UUID.fromString(object.get("player").getAsString());
                JsonObject state = titles.computeIfAbsent(id, key -> new JsonObject());
                if (object.has("skins") && object.get("skins").isJsonObject()) {
                    state.add("itemSkins", object.getAsJsonObject("skins"));
                }
            } else if (action.equals("TITLE_STATE")) {
                UUID id = UUID.fromString(object.get("player").getAsString());
                titles.put(id, object);
                if (Minecraft.getInstance().player != null && id.equals(Minecraft.getInstance().player.getUUID())) {
                    // Only the local player's TITLE_STATE ends the HELLO retries; other players'
                    // states do not.
                    awaitingInitialSync = false;
                }
            } else if (action.equals("COINS_EARNED")) {
                int amount = object.get("amount").getAsInt();
                if (amount > 0 && Minecraft.getInstance().player != null) {
                    // Reusing the single COIN_TOAST id updates a visible coin toast instead of
                    // stacking a second one; zero or negative amounts show nothing.
                    SystemToast.addOrUpdate(
                            Minecraft.getInstance().gui.toastManager(),
                            COIN_TOAST,
                            Component.literal("✦ Эмикоины получены"),
                            Component.literal("+" + amount + " эмикоинов за 15 минут"));
                }
            } else if (action.equals("NOTICE")) {
                notice = object.get("message").getAsString();
                // "message" is required here, unlike in PURCHASE_RESULT; a missing "error" means a
                // normal notice.
                noticeError = object.has("error") && object.get("error").getAsBoolean();
                noticeUntil = System.currentTimeMillis() + 5_000L;
                if (titlesScreen != null) titlesScreen.rebuild();
            }
        } catch (Exception error) {
            // Any malformed field aborts the rest of this message after logging; changes already
            // made for it stay applied.
            System.err.println("[AmiCosmetics] Ошибка обработки серверного пакета: " + error);
            error.printStackTrace();
        }
    }

    /**
     * When canSend is false the message is dropped without any error.
     */
    public static void send(String json) {
        if (ClientPlayNetworking.canSend(AmiPayload.TYPE)) ClientPlayNetworking.send(AmiPayload.json(json));
    }

    /**
     * Builds the request object, leaving out "id" when null: action("A", null, 7) sends
     * {"action":"A","instance":7}.
     */
    public static void action(String action, String id, long instance) {
        JsonObject object = new JsonObject();
        object.addProperty("action", action);
        if (id != null) object.addProperty("id", id);
        object.addProperty("instance", instance);
        send(GSON.toJson(object));
    }

    /**
     * Same shape with a "price" field instead of "id": action("A", 7, 50) sends
     * {"action":"A","instance":7,"price":50}.
     */
    public static void action(String action, long instance, int price) {
        JsonObject object = new JsonObject();
        object.addProperty("action", action);
        object.addProperty("instance", instance);
        object.addProperty("price", price);
        send(GSON.toJson(object));
    }


    /**
     * True when the player's equipped object has the category key; it does not check that a
     * matching owned row exists.
     */
    public static boolean hasEquipped(UUID player, String category) {
        JsonObject source = Minecraft.getInstance().player != null && Minecraft.getInstance().player.getUUID().equals(player)
                ? snapshot : remoteEquipment.get(player);
        return source != null && source.has("equipped") && source.get("equipped").isJsonObject()
                && source.getAsJsonObject("equipped").has(category);
    }

    /**
     * equipped[category] holds an instance id that is looked up in the owned array: with equipped
     * {"AURA":12} and owned [{"instanceId":12,"cosmeticId":"x"}] the result is "x"; it returns
     * null when no row matches or a member is missing.
     */
    public static String equippedCosmetic(UUID player, String category) {
        JsonObject source = Minecraft.getInstance().player != null && Minecraft.getInstance().player.getUUID().equals(player)
                ? snapshot : remoteEquipment.get(player);
        if (source == null || !source.has("equipped") || !source.getAsJsonObject("equipped").has(category) || !source.has("owned")) return null;
        long instance = source.getAsJsonObject("equipped").get(category).getAsLong();
        for (JsonElement entry : source.getAsJsonArray("owned")) {
            JsonObject row = entry.getAsJsonObject();
            if (row.get("instanceId").getAsLong() == instance) return row.get("cosmeticId").getAsString();
        }
        return null;
    }

    /**
     * Same instance lookup for the PET slot, returning the row's petScale, or -1 when there is no
     * pet, no matching row, or the row lacks petScale.
     */
    public static double equippedPetScale(UUID player) {
        JsonObject source = Minecraft.getInstance().player != null && Minecraft.getInstance().player.getUUID().equals(player)
                ? snapshot : remoteEquipment.get(player);
        if (source == null || !source.has("equipped") || !source.get("equipped").isJsonObject()
                || !source.getAsJsonObject("equipped").has("PET") || !source.has("owned")) return -1;
        long instance = source.getAsJsonObject("equipped").get("PET").getAsLong();
        for (JsonElement entry : source.getAsJsonArray("owned")) {
            JsonObject row = entry.getAsJsonObject();
            if (row.get("instanceId").getAsLong() == instance && row.has("petScale")) return row.get("petScale").getAsDouble();
        }
        return -1;
    }

    /**
     * Like equippedPetScale but returns petVariant, with an empty string instead of -1 when
     * absent.
     */
    public static String equippedPetVariant(UUID player) {
        JsonObject source = Minecraft.getInstance().player != null && Minecraft.getInstance().player.getUUID().equals(player)
                ? snapshot : remoteEquipment.get(player);
        if (source == null || !source.has("equipped") || !source.get("equipped").isJsonObject()
                || !source.getAsJsonObject("equipped").has("PET") || !source.has("owned")) return "";
        long instance = source.getAsJsonObject("equipped").get("PET").getAsLong();
        for (JsonElement entry : source.getAsJsonArray("owned")) {
            JsonObject row = entry.getAsJsonObject();
            if (row.get("instanceId").getAsLong() == instance && row.has("petVariant")) return row.get("petVariant").getAsString();
        }
        return "";
    }

    private void renderParticles(Minecraft client) {
        // Short-circuit order means particleTick only advances while in a world, so particles
        // appear on every sixth in-world tick.
        if (client.level == null || client.player == null || ++particleTick % 6 != 0) return;
        for (var player : client.level.players()) {
            JsonObject source = player == client.player ? snapshot : remoteEquipment.get(player.getUUID());
            JsonObject equipped = source != null && source.has("equipped") ? source.getAsJsonObject("equipped") : null;
            if (equipped == null) continue;
            // Generic aura fallback for any aura except mythic_flames_aura: a portal particle
            // circling 0.7 blocks out at height 1.0.
            if (equipped.has("AURA") && !"mythic_flames_aura".equals(equippedCosmetic(player.getUUID(), "AURA"))) {
                // One turn per 80 game ticks: at game time 20, 20 / 80 = 0.25 gives angle π/2, so
                // the particle sits 0.7 blocks along +Z.
                double angle = client.level.getGameTime() % 80 / 80D * Math.PI * 2D;
                client.level.addParticle(ParticleTypes.PORTAL, player.getX() + Math.cos(angle) * 0.7, player.getY() + 1.0,
                        player.getZ() + Math.sin(angle) * 0.7, 0, 0.01, 0);
            }
            // Pets that PetManager cannot render get a reverse-portal particle on a 1-block circle
            // taking 120 ticks per turn, bobbing ±0.15 twice per turn.
            if (equipped.has("PET") && !PETS.hasDefinition(equippedCosmetic(player.getUUID(), "PET"))) {
                double angle = client.level.getGameTime() % 120 / 120D * Math.PI * 2D;
                client.level.addParticle(ParticleTypes.REVERSE_PORTAL, player.getX() + Math.cos(angle), player.getY() + 1.3
                        + Math.sin(angle * 2D) * 0.15, player.getZ() + Math.sin(angle), 0, 0, 0);
            }
        }
    }
}
