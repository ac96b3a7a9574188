/*
 * Shows one shop entry (an item skin, a chat badge or a generic cosmetic), previews it, and runs
 * its buy, equip and pet-care actions. Each action sends a JSON payload through
 * AmiCosmeticsClient.send, and each result is read back from the shared
 * AmiCosmeticticsClient.snapshot object. The static `active` reference lets static hooks such as
 * purchaseResult, snapshotUpdated, previewSkin and previewYaw reach the open screen; init sets it
 * and removed clears it. rebuildWidgets rebuilds every button from scratch whenever a state flag
 * changes, and also once per second for owned pets. tick advances auto-rotation and settles a
 * pending purchase, and extractRenderState draws the panel, the preview and the status lines.
 */
package xyz.tornedor.cosmetics.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ProductDetailScreen extends Screen {
    /**
     * At most one detail screen is tracked. removed clears it only while it still points at this
     * instance, so closing an older screen cannot wipe a newer screen's reference.
     */
    private static ProductDetailScreen active;
    /**
     * True only while extractMannequin's updateForLiving call runs; a finally block resets it, so
     * mannequinPreviewActive reports true only during that one resolution.
     */
    private static boolean mannequinPreview;
    private final TitlesScreen parent;
    /**
     * Badges use "badge_" + index here. For pets this id is also the key into the snapshot's
     * petVariants and ownedPetVariants maps.
     */
    private final String id;
    private final String name;
    /**
     * Compared against "CAPE", "AURA", "PET" and tool names; badges always carry "CHAT".
     */
    private final String type;
    /**
     * Used only for badges: "prefix" selects ownedPrefixes in nowOwned, and any other value
     * selects ownedSuffixes. Non-badge entries pass an empty string.
     */
    private final String kind;
    private final int price;
    private final int badgeIndex;
    private final boolean badge;
    private final boolean collectible;
    /**
     * Chooses the instance-based BUY/EQUIP/UNEQUIP payloads instead of the ITEM_SKIN_* ones, and
     * enables the cape, aura and pet previews.
     */
    private final boolean genericCosmetic;
    /**
     * -1 when unknown; currentInstance prefers a matching record from the snapshot over this
     * stored value.
     */
    private final long instanceId;
    private boolean owned;
    private boolean equipped;
    /**
     * While true, rebuildWidgets shows only the confirm and cancel buttons, and tick pauses
     * auto-rotation.
     */
    private boolean confirming;
    /**
     * Set by sendPurchase and cleared by purchaseResult or by tick, either when ownership appears
     * or when an error notice shows.
     */
    private boolean waiting;
    /**
     * Switches the layout to the post-purchase buttons; equip clears it again.
     */
    private boolean completed;
    private boolean autoRotate = false;
    private boolean draggingPreview = false;
    /**
     * Degrees added to the 180° body rotation. The % 360 keeps it within (-360, 360) when turning
     * either way.
     */
    private float yaw = 0F;

    private long purchaseStarted;
    /**
     * -1 means not yet resolved; ensurePetVariantIndex fills it in before it is read.
     */
    private int petVariantIndex = -1;
    /**
     * The wall-clock second of the last pet rebuild, so tick rebuilds at most once per second.
     */
    private long lastCareSecond = -1L;

    /**
     * Private so that only the three factories below build instances, each with a fixed
     * combination of the badge and genericCosmetic flags.
     */
    private ProductDetailScreen(TitlesScreen parent, String id, String name, int price, String type, String kind,
            int badgeIndex, boolean badge, boolean owned, boolean equipped, boolean collectible, boolean genericCosmetic, long instanceId) {
        super(Component.literal(name));
        this.parent = parent;
        this.id = id;
        this.name = name;
        this.price = price;
        this.type = type;
        this.kind = kind;
        this.badgeIndex = badgeIndex;
        this.badge = badge;
        this.owned = owned;
        this.equipped = equipped;
        this.collectible = collectible;
        this.genericCosmetic = genericCosmetic;
        this.instanceId = instanceId;
    }

    static ProductDetailScreen item(TitlesScreen parent, String id, String name, int price, String type, boolean owned, boolean equipped) {
        return new ProductDetailScreen(parent, id, name, price, type, "", -1, false, owned, equipped, false, false, -1L);
    }

    /**
     * A badge always starts unequipped here, so the first equip sends its index rather than -1.
     */
    static ProductDetailScreen badge(TitlesScreen parent, int index, String name, int price, String kind, boolean owned, boolean collectible) {
        return new ProductDetailScreen(parent, "badge_" + index, name, price, "CHAT", kind, index, true, owned, false, collectible, false, -1L);
    }

    static ProductDetailScreen cosmetic(TitlesScreen parent, String id, String name, int price, String type, boolean owned, boolean equipped, boolean collectible, long instanceId) {
        return new ProductDetailScreen(parent, id, name, price, type, "", -1, false, owned, equipped, collectible, true, instanceId);
    }

    /**
     * Returns null when no detail screen is open or the open one shows a badge.
     */
    static String previewSkin() {
        return active == null || active.badge ? null : active.id;
    }

    static boolean mannequinPreviewActive() {
        return mannequinPreview;
    }

    static float previewYaw() {
        return active == null ? 0F : active.yaw;
    }

    static float previewPitch() {
        return 0F;
    }

    static float previewZoom() {
        return 1F;
    }

    /**
     * Results for another id, or arriving when no screen is open, are ignored. A failure only
     * clears waiting, which re-enables the buy button; a success also marks the entry owned and
     * switches to the completed layout.
     */
    static void purchaseResult(boolean success, String id) {
        if (active == null || !active.id.equals(id)) {
            return;
        }
        active.waiting = false;
        if (success) {
            active.owned = true;
            active.completed = true;
        }
        active.rebuildWidgets();
    }

    /**
     * Recomputes ownership from the fresh snapshot so the buttons follow server-side changes.
     */
    static void snapshotUpdated() {
        if (active != null) {
            active.owned = active.nowOwned();
            active.rebuildWidgets();
        }
    }

    @Override
    protected void init() {
        // Registered before the widgets are built, so the static hooks can reach this screen from
        // the start.
        active = this;
        if (genericCosmetic) {
            if ("CAPE".equals(type)) {
                AmiCosmeticsClient.previewCapeId = id;
            }
            if ("AURA".equals(type)) {
                AmiCosmeticsClient.previewAuraId = id;
            }
            if ("PET".equals(type)) {
                // The index must be resolved first; otherwise previewPetVariantId would see -1 and
                // return "".
                ensurePetVariantIndex();
                AmiCosmeticsClient.PETS.setPreviewVariant(previewPetVariantId());
            }
        }
        rebuildWidgets();
    }

    @Override
    protected void rebuildWidgets() {
        // Each branch below adds its complete button set, because everything is cleared first.
        clearWidgets();
        var cx = width / 2;
        // The button row sits 93 px below centre but never closer than 31 px to the bottom; for
        // example, height 240 gives min(209, 213) = 209.
        var y = Math.min(height - 31, height / 2 + 93);
        // Returns early, so neither the rotation toggle nor the pet controls appear during
        // confirmation.
        if (confirming) {
            addRenderableWidget(AmiButton.make(Component.literal("Подтвердить"), b -> sendPurchase()).pos(cx - 105, y).size(100, 22).tone(AmiButton.Tone.ACCENT).build());
            addRenderableWidget(AmiButton.make(Component.literal("Отмена"), b -> {
                confirming = false;
                rebuildWidgets();
            }).pos(cx + 5, y).size(100, 22).tone(AmiButton.Tone.DANGER).build());
            return;
        }
        if (completed) {
            addRenderableWidget(AmiButton.make(Component.literal("Надеть сейчас"), b -> equip()).pos(cx - 158, y).size(102, 22).tone(AmiButton.Tone.ACCENT).build());
            addRenderableWidget(AmiButton.make(Component.literal("Перейти на склад"), b -> parent.openWarehouse()).pos(cx - 51, y).size(112, 22).build());
            addRenderableWidget(AmiButton.make(Component.literal("Закрыть"), b -> minecraft.setScreenAndShow(parent)).pos(cx + 66, y).size(92, 22).tone(AmiButton.Tone.DANGER).build());
            return;
        }
        // An entry that is collectible but not owned gets only the close button and can never be
        // bought here.
        if (owned || collectible) {
            if (owned) {
                addRenderableWidget(AmiButton.make(Component.literal(equipped ? "Снять" : "Надеть"), b -> equip()).pos(cx - 105, y).size(100, 22).tone(AmiButton.Tone.ACCENT).build());
                addRenderableWidget(AmiButton.make(Component.literal("На склад"), b -> parent.openWarehouse()).pos(cx + 5, y).size(100, 22).build());
                if ("PET".equals(type)) {
                    var pet = petCare();
                    boolean maxed = pet != null && pet.has("petMaxed") && pet.get("petMaxed").getAsBoolean();
                    // Milliseconds left until nextFeedAt, clamped at 0. A missing pet record or
                    // field gives 0 minus now, which clamps to 0, so there is no cooldown.
                    long cooldown = Math.max(0L, (pet != null && pet.has("nextFeedAt") ? pet.get("nextFeedAt").getAsLong() : 0L) - System.currentTimeMillis());
                    // Falls back to a feed price of 5 when the snapshot carries none.
                    var feedPrice = AmiCosmeticsClient.snapshot.has("petFeedPrice") ? AmiCosmeticsClient.snapshot.get("petFeedPrice").getAsInt() : 5;
                    var feed = AmiButton.make(Component.literal(maxed ? "Максимальный рост" : cooldown > 0 ? "Кормление через " + formatRemaining(cooldown) : "Купить корм — " + feedPrice + " эмикоинов"), b -> feedPet()).pos(cx - 105, Math.max(8, y - 30)).size(210, 22).tone(AmiButton.Tone.ACCENT).build();
                    // Enabled only when the pet is not at maximum growth, off cooldown, and the
                    // balance covers the feed price.
                    feed.active = !maxed && cooldown <= 0 && balance() >= feedPrice;
                    addRenderableWidget(feed);
                    var variants = petVariants();
                    // The variant selector appears only when at least two variants exist.
                    if (variants.size() > 1) {
                        ensurePetVariantIndex();
                        var current = variants.get(petVariantIndex).getAsJsonObject();
                        boolean ownedVariant = petVariantOwned(current);
                        boolean selected = current.get("id").getAsString().equals(selectedPetVariant());
                        addRenderableWidget(AmiButton.make(Component.literal("◀"), b -> changePetVariant(-1)).pos(cx - 105, Math.max(8, y - 58)).size(24, 22).build());
                        var action = AmiButton.make(Component.literal(selected ? "✓ " + current.get("name").getAsString()
                            : ownedVariant ? "Выбрать: " + current.get("name").getAsString()
                                : "Купить: " + current.get("name").getAsString() + " — " + current.get("price").getAsInt()),
                            b -> applyPetVariant()).pos(cx - 77, Math.max(8, y - 58)).size(154, 22).tone(selected ? AmiButton.Tone.SELECTED : AmiButton.Tone.ACCENT).build();
                        // Disabled for the variant already selected. An owned variant can be
                        // chosen for free; any other needs a balance of at least its price.
                        action.active = !selected && (ownedVariant || balance() >= current.get("price").getAsInt());
                        addRenderableWidget(action);
                        addRenderableWidget(AmiButton.make(Component.literal("▶"), b -> changePetVariant(1)).pos(cx + 81, Math.max(8, y - 58)).size(24, 22).build());
                    }
                }
            } else {
                addRenderableWidget(AmiButton.make(Component.literal("Закрыть"), b -> minecraft.setScreenAndShow(parent)).pos(cx - 50, y).size(100, 22).tone(AmiButton.Tone.DANGER).build());
            }
        } else {
            var buy = AmiButton.make(Component.literal("Купить за " + price), b -> {
                confirming = true;
                rebuildWidgets();
            }).pos(cx - 105, y).size(130, 22).tone(AmiButton.Tone.ACCENT).build();
            // Disabled while a purchase is pending, so a second buy request cannot be sent before
            // the first resolves.
            buy.active = balance() >= price && !waiting;
            addRenderableWidget(buy);
            addRenderableWidget(AmiButton.make(Component.literal("Закрыть"), b -> minecraft.setScreenAndShow(parent)).pos(cx + 30, y).size(80, 22).tone(AmiButton.Tone.DANGER).build());
        }
        // The rotation toggle shares the y - 30 row with the pet feed button; the two never appear
        // together because pets are excluded here.
        if (!badge && !"PET".equals(type)) {
            addRenderableWidget(AmiButton.make(Component.literal(autoRotate ? "Вращение: вкл" : "Вращение: выкл"), b -> {
                autoRotate = !autoRotate;
                rebuildWidgets();
            }).pos(cx - 75, Math.max(8, y - 30)).size(150, 20).build());
        }
    }

    private int balance() {
        // A missing coins field counts as 0, which disables every paid button.
        return AmiCosmeticsClient.snapshot.has("coins") ? AmiCosmeticsClient.snapshot.get("coins").getAsInt() : 0;
    }

    /**
     * The payload shape depends on the entry: badges send kind and index, generic cosmetics send
     * the id, and item skins send type as kind plus the id. The start time feeds the 750 ms grace
     * window in tick.
     */
    private void sendPurchase() {
        confirming = false;
        waiting = true;
        purchaseStarted = System.currentTimeMillis();
        JsonObject payload = new JsonObject();
        if (badge) {
            payload.addProperty("action", "TITLE_BUY");
            payload.addProperty("kind", kind);
            payload.addProperty("index", badgeIndex);
        } else if (genericCosmetic) {
            payload.addProperty("action", "BUY");
            payload.addProperty("id", id);
        } else {
            payload.addProperty("action", "ITEM_SKIN_BUY");
            payload.addProperty("kind", type);
            payload.addProperty("id", id);
        }
        AmiCosmeticsClient.send(payload.toString());
        rebuildWidgets();
    }

    /**
     * Toggles equip state. Unequipping a badge sends index -1, an item skin sends an empty id, and
     * a generic cosmetic sends UNEQUIP with its instance. The local equipped flag flips at once,
     * without waiting for the server, and completed is cleared so the normal owned layout returns.
     */
    private void equip() {
        JsonObject payload = new JsonObject();
        if (badge) {
            payload.addProperty("action", "TITLE_SELECT");
            payload.addProperty("kind", kind);
            payload.addProperty("index", equipped ? -1 : badgeIndex);
        } else if (genericCosmetic) {
            payload.addProperty("action", equipped ? "UNEQUIP" : "EQUIP");
            payload.addProperty("instance", currentInstance());
        } else {
            payload.addProperty("action", "ITEM_SKIN_SELECT");
            payload.addProperty("kind", type);
            payload.addProperty("id", equipped ? "" : id);
        }
        AmiCosmeticsClient.send(payload.toString());
        equipped = !equipped;
        completed = false;
        rebuildWidgets();
    }

    /**
     * Changes no local state; the button text changes only when the snapshot updates or at tick's
     * per-second rebuild.
     */
    private void feedPet() {
        var payload = new JsonObject();
        payload.addProperty("action", "PET_FEED");
        payload.addProperty("instance", currentInstance());
        AmiCosmeticsClient.send(payload.toString());
    }

    /**
     * Returns an empty array when the map is missing, is not an object, or has no array for this
     * id; callers treat empty as having no variants.
     */
    private JsonArray petVariants() {
        if (!AmiCosmeticsClient.snapshot.has("petVariants") || !AmiCosmeticsClient.snapshot.get("petVariants").isJsonObject()) {
            return new JsonArray();
        }
        var all = AmiCosmeticsClient.snapshot.getAsJsonObject("petVariants");
        return all.has(id) && all.get(id).isJsonArray() ? all.getAsJsonArray(id) : new JsonArray();
    }

    /**
     * Keeps an index that is in range. Otherwise it moves to the position of the server-selected
     * variant, or to 0 if none matches. For variants [a, b, c] with "c" selected and index -1, the
     * result is 2; with no selection it is 0.
     */
    private void ensurePetVariantIndex() {
        var variants = petVariants();
        if (variants.isEmpty()) {
            petVariantIndex = -1;
            return;
        }
        if (petVariantIndex >= 0 && petVariantIndex < variants.size()) {
            return;
        }
        var selected = selectedPetVariant();
        petVariantIndex = 0;
        for (int i = 0; i < variants.size(); i++) {
            if (selected.equals(variants.get(i).getAsJsonObject().get("id").getAsString())) {
                petVariantIndex = i;
                return;
            }
        }
    }

    /**
     * Returns "" when there is no pet record or the record lacks petVariant.
     */
    private String selectedPetVariant() {
        var pet = petCare();
        return pet != null && pet.has("petVariant") ? pet.get("petVariant").getAsString() : "";
    }

    private String previewPetVariantId() {
        var variants = petVariants();
        return petVariantIndex >= 0 && petVariantIndex < variants.size()
                ? variants.get(petVariantIndex).getAsJsonObject().get("id").getAsString() : "";
    }

    /**
     * A variant marked default counts as owned; any other must appear under this pet id in
     * ownedPetVariants.
     */
    private boolean petVariantOwned(JsonObject variant) {
        if (variant.has("default") && variant.get("default").getAsBoolean()) {
            return true;
        }
        if (!AmiCosmeticsClient.snapshot.has("ownedPetVariants")
                || !AmiCosmeticsClient.snapshot.get("ownedPetVariants").isJsonObject()) {
            return false;
        }
        var all = AmiCosmeticsClient.snapshot.getAsJsonObject("ownedPetVariants");
        if (!all.has(id) || !all.get(id).isJsonArray()) {
            return false;
        }
        var ownedId = variant.get("id").getAsString();
        for (var element : all.getAsJsonArray(id)) {
            if (ownedId.equals(element.getAsString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * floorMod wraps both ways: index 0 with delta -1 over 3 variants gives 2. Only the preview
     * changes; nothing goes to the server until applyPetVariant.
     */
    private void changePetVariant(int delta) {
        var variants = petVariants();
        if (variants.isEmpty()) {
            return;
        }
        petVariantIndex = Math.floorMod(petVariantIndex + delta, variants.size());
        AmiCosmeticsClient.PETS.setPreviewVariant(previewPetVariantId());
        rebuildWidgets();
    }

    /**
     * Sends SELECT for an owned variant and BUY for any other, always tied to the current
     * instance.
     */
    private void applyPetVariant() {
        var variants = petVariants();
        if (petVariantIndex < 0 || petVariantIndex >= variants.size()) {
            return;
        }
        var variant = variants.get(petVariantIndex).getAsJsonObject();
        var payload = new JsonObject();
        payload.addProperty("action", petVariantOwned(variant) ? "PET_VARIANT_SELECT" : "PET_VARIANT_BUY");
        payload.addProperty("instance", currentInstance());
        payload.addProperty("id", variant.get("id").getAsString());
        AmiCosmeticsClient.send(payload.toString());
    }

    /**
     * Returns the owned record whose instanceId equals the resolved instance, or null.
     */
    private JsonObject petCare() {
        if (!AmiCosmeticsClient.snapshot.has("owned")) return null;
        long instance = currentInstance();
        for (var element : AmiCosmeticsClient.snapshot.getAsJsonArray("owned")) {
            var root = element.getAsJsonObject();
            if (root.get("instanceId").getAsLong() == instance) return root;
        }
        return null;
    }

    /**
     * Rounds up to whole minutes, with a minimum of 1. For example, 3,661,000 ms becomes
     * (3,661,000 + 59,999) / 60,000 = 62 minutes, shown as 1 h and 2 min; 1 ms becomes 1 minute.
     */
    private static String formatRemaining(long remainingMs) {
        long minutes = Math.max(1L, (remainingMs + 59_999L) / 60_000L);
        long hours = minutes / 60L;
        long remainingMinutes = minutes % 60L;
        return hours > 0L ? hours + " ч. " + remainingMinutes + " мин." : remainingMinutes + " мин.";
    }

    /**
     * Generic cosmetics give an empty stack, so the mannequin's hand stays empty. Unlisted types
     * fall back to a netherite sword.
     */
    private ItemStack previewStack() {
        if (genericCosmetic) {
            return ItemStack.EMPTY;
        }
        Item item;
        switch (type) {
            case "PICKAXE" -> item = Items.NETHERITE_PICKAXE;
            case "AXE" -> item = Items.NETHERITE_AXE;
            case "SHOVEL" -> item = Items.NETHERITE_SHOVEL;
            case "HOE" -> item = Items.NETHERITE_HOE;
            case "TOTEM" -> item = Items.TOTEM_OF_UNDYING;
            default -> item = Items.NETHERITE_SWORD;
        }
        return new ItemStack(item);
    }

    /**
     * Pet ids without a matching case show a name tag.
     */
    private ItemStack petPreviewStack() {
        Item item = switch (id) {
            case "pet_wolf" -> Items.WOLF_SPAWN_EGG;
            case "pet_rabbit" -> Items.RABBIT_SPAWN_EGG;
            case "pet_fox" -> Items.FOX_SPAWN_EGG;
            case "pet_parrot" -> Items.PARROT_SPAWN_EGG;
            case "pet_bee" -> Items.BEE_SPAWN_EGG;
            case "pet_axolotl" -> Items.AXOLOTL_SPAWN_EGG;
            case "pet_frog" -> Items.FROG_SPAWN_EGG;
            case "pet_cat" -> Items.CAT_SPAWN_EGG;
            default -> Items.NAME_TAG;
        };
        return new ItemStack(item);
    }

    /**
     * A generic cosmetic counts as owned when an instance id ≥ 0 resolves. Item skins read
     * ownedItemSkins when present and ownedWeaponSkins otherwise.
     */
    private boolean nowOwned() {
        if (genericCosmetic) {
            return currentInstance() >= 0L;
        }
        String key = badge ? kind.equals("prefix") ? "ownedPrefixes" : "ownedSuffixes"
                : AmiCosmeticsClient.snapshot.has("ownedItemSkins") ? "ownedItemSkins" : "ownedWeaponSkins";
        if (!AmiCosmeticsClient.snapshot.has(key) || !AmiCosmeticsClient.snapshot.get(key).isJsonArray()) {
            return false;
        }
        for (var element : AmiCosmeticsClient.snapshot.getAsJsonArray(key)) {
            // && binds tighter than ||, so badges match by integer index and everything else
            // matches by string id.
            if (badge && element.getAsInt() == badgeIndex || !badge && id.equals(element.getAsString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * First checks that the stored instance still exists with the same cosmetic id. Failing that,
     * it takes the first owned record with this cosmetic id; failing that, it returns the stored
     * value. Without an owned array, the stored value is returned unchecked.
     */
    private long currentInstance() {
        if (!AmiCosmeticsClient.snapshot.has("owned")) {
            return instanceId;
        }
        if (instanceId >= 0L) {
            for (var element : AmiCosmeticsClient.snapshot.getAsJsonArray("owned")) {
                var object = element.getAsJsonObject();
                if (object.get("instanceId").getAsLong() == instanceId
                        && id.equals(object.get("cosmeticId").getAsString())) {
                    return instanceId;
                }
            }
        }
        for (var element : AmiCosmeticsClient.snapshot.getAsJsonArray("owned")) {
            var object = element.getAsJsonObject();
            if (id.equals(object.get("cosmeticId").getAsString())) {
                return object.get("instanceId").getAsLong();
            }
        }
        return instanceId;
    }

    @Override
    public void tick() {
        if (autoRotate && !badge && !confirming) {
            // Turns 0.45° per tick when auto-rotation is on.
            yaw = (yaw + 0.45F) % 360F;
        }
        // Ownership appearing in the snapshot ends the wait as a success. Otherwise, once 750 ms
        // have passed, an error notice that is still showing ends the wait without ownership,
        // which re-enables the buy button.
        if (waiting) {
            if (nowOwned()) {
                waiting = false;
                owned = true;
                completed = true;
                rebuildWidgets();
            } else if (System.currentTimeMillis() - purchaseStarted > 750L
                    && AmiCosmeticsClient.noticeError
                    && System.currentTimeMillis() < AmiCosmeticsClient.noticeUntil) {
                waiting = false;
                rebuildWidgets();
            }
        }
        // Rebuilds once per wall-clock second so the feed cooldown text counts down.
        if (owned && "PET".equals(type)) {
            long second = System.currentTimeMillis() / 1000L;
            if (second != lastCareSecond) {
                lastCareSecond = second;
                rebuildWidgets();
            }
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        var theme = MenuTheme.current();
        int centerW = Math.min(width - 20, 620);
        int left = (width - centerW) / 2;
        int top = 10;
        int bottom = height - 10;
        // The backdrop and panel are drawn before super, so the widgets land on top of them; the
        // text drawn after super lands over the widgets.
        graphics.fill(0, 0, width, height, theme.backdrop());
        graphics.fill(left, top, left + centerW, bottom, theme.center());
        graphics.outline(left, top, centerW, bottom - top, theme.border());
        graphics.fill(left, top, left + centerW, top + 3, 0xFFFFC857);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        String title = "◆ МАГАЗИН";
        graphics.text(font, title, width / 2 - font.width(title) / 2, top + 10, 0xFFFFC857, true);
        graphics.text(font, name, width / 2 - font.width(name) / 2, top + 28, theme.heading(), true);

        int previewTop = top + 45;
        // The preview box is 145 px tall unless that would bring it within 76 px of the bottom
        // edge.
        int previewBottom = Math.min(bottom - 76, previewTop + 145);
        int previewLeft = left + 14;
        int previewRight = left + centerW - 14;
        graphics.fill(previewLeft, previewTop, previewRight, previewBottom, theme.side());
        graphics.outline(previewLeft, previewTop, previewRight - previewLeft, previewBottom - previewTop, theme.divider());

        if (badge) {
            graphics.pose().pushMatrix();
            graphics.pose().translate(width / 2 - 24, previewTop + (previewBottom - previewTop) / 2 - 24);
            graphics.pose().scale(6F, 6F);
            graphics.text(font, BadgeGlyph.component(badgeIndex), 0, 0, 0xFFFFFFFF, false);
            graphics.pose().popMatrix();
            String player = "Игрок " + (kind.equals("suffix") ? "" : " ") + name;
            graphics.text(font, player, width / 2 - font.width(player) / 2, previewBottom - 18, theme.text(), false);
        } else {
            extractMannequin(graphics, previewLeft, previewTop, previewRight, previewBottom);
        }

        // The collectible label takes precedence over the owned and equipped labels.
        String stateText = collectible ? "Коллекционный предмет"
                : owned ? (equipped ? "Надето" : "Куплено") : "Цена: " + price + " эмикоинов";
        // For pets, the state text sits inside the preview box, 30 px above its bottom, instead of
        // below it.
        int priceY = "PET".equals(type) ? previewBottom - 30 : previewBottom + 6;
        graphics.text(font, stateText, width / 2 - font.width(stateText) / 2, priceY, owned ? 0xFF8CE7AD : theme.balance(), false);
        if (waiting) {
            var waitingText = "Ожидание ответа сервера...";
            graphics.text(font, waitingText, width / 2 - font.width(waitingText) / 2, previewBottom + 18, theme.text(), false);
        }
        // The confirmation prompt replaces the drag hint or the pet growth line; only one of them
        // shows at a time.
        if (confirming) {
            String confirmText = "Купить «" + name + "» за " + price + " эмикоинов?";
            graphics.text(font, confirmText, width / 2 - font.width(confirmText) / 2, previewBottom + 18, theme.balance(), true);
        } else if (!badge && !"PET".equals(type)) {
            var text = "ЛКМ: вращение влево/вправо • Двойной клик: сброс";
            graphics.text(font, text, width / 2 - font.width(text) / 2, previewBottom + 18, theme.text(), false);
        } else if ("PET".equals(type)) {
            var pet = petCare();
            int feedCount = pet != null && pet.has("feedCount") ? pet.get("feedCount").getAsInt() : 0;
            double scale = pet != null && pet.has("petScale") ? pet.get("petScale").getAsDouble() : 0.20D;
            int next = 44;
            // Finds the next feed milestone. For example, 6 feeds give the next threshold 9, shown
            // as "6/9"; at 44 or more feeds, the maximum-growth text shows instead.
            for (int threshold : new int[]{2, 5, 9, 14, 20, 27, 35, 44}) {
                if (feedCount < threshold) {
                    next = threshold;
                    break;
                }
            }
            var text = owned
                    ? "Рост: " + String.format(Locale.ROOT, "%.1f", scale) + " • Кормления: " + feedCount + (feedCount >= 44 ? " • Максимальный рост" : "/" + next)
                    : "После покупки питомец начнёт расти с размера 0.2";
            graphics.text(font, text, width / 2 - font.width(text) / 2, previewBottom - 17, theme.text(), false);
        }
    }

    private void extractMannequin(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom) {
        if (minecraft.player == null) return;
        // Pets with a known definition get a 4x spawn-egg icon in place of the player model.
        boolean petPreview = genericCosmetic && "PET".equals(type) && AmiCosmeticsClient.PETS.hasDefinition(id);
        if (petPreview) {
            graphics.pose().pushMatrix();
            graphics.pose().translate(width / 2 - 32, top + (bottom - top) / 2 - 32);
            graphics.pose().scale(4F, 4F);
            graphics.item(petPreviewStack(), 0, 0);
            graphics.pose().popMatrix();
            return;
        }
        EntityRenderState state = minecraft.getEntityRenderDispatcher().extractEntity(minecraft.player, 1F);
        // Shadow, outline, name tag and score are removed so only the model draws in the panel.
        state.shadowPieces.clear();
        state.outlineColor = 0;
        state.nameTag = null;
        state.scoreText = null;
        if (state instanceof LivingEntityRenderState living) {
            // The head angles are zeroed so the head stays aligned with the rotated body.
            living.bodyRot = 180F + yaw;
            living.yRot = 0F;
            living.xRot = 0F;
            // The bounding box is divided by the scale before the scale resets to 1, so the height
            // used below matches the unscaled model; for example, scale 0.5 with height 0.9 gives
            // 1.8.
            living.boundingBoxWidth /= living.scale;
            living.boundingBoxHeight /= living.scale;
            living.scale = 1F;
        }
        if (state instanceof ArmedEntityRenderState armed) {
            ItemStack stack = previewStack();
            armed.mainArm = HumanoidArm.RIGHT;
            armed.rightArmPose = HumanoidModel.ArmPose.ITEM;
            armed.rightHandItemStack = stack;
            // The finally block resets the flag even if the resolver throws.
            mannequinPreview = true;
            try {
                minecraft.getItemModelResolver().updateForLiving(
                        armed.rightHandItemState, stack,
                        ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, minecraft.player);
            } finally {
                mannequinPreview = false;
            }
            // WeaponSkinModelMixin marks the state with the worn sword skin, which would be drawn
            // instead of the previewed one.
            ((RuntimeWeaponState) armed.rightHandItemState).amicosmetics$weapon(null, null);
        }
        float height = state.boundingBoxHeight;
        // Lifting by half the box height centres the model in the preview.
        Vector3f translation = new Vector3f(0F, height / 2F, 0F);
        Quaternionf rotation = AuraPreviewTransform.pose();
        Quaternionf camera = AuraPreviewCamera.camera();
        // The scale is 43% of the box height, capped at 58: a 145 px box gives 62.35, capped to
        // 58; a 100 px box gives 43.
        float scale = Math.min(58F, (bottom - top) * 0.43F);
        graphics.entity(state, scale, translation, rotation, camera, left, top, right, bottom);
    }

    /**
     * This mirrors the box from extractRenderState: top = 10 + 45 = 55, and bottom = min(height -
     * 10 - 76, 55 + 145) = min(height - 86, 200).
     */
    private boolean inPreview(double mouseX, double mouseY) {
        int centerW = Math.min(width - 20, 620);
        int left = (width - centerW) / 2;
        int top = 55;
        int bottom = Math.min(height - 86, 200);
        return mouseX >= left + 14 && mouseX <= left + centerW - 14
                && mouseY >= top && mouseY <= bottom;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Dragging starts only with button 0 (left) inside the preview and stops auto-rotation. A
        // double click also resets yaw to 0.
        if (!badge && !"PET".equals(type) && event.button() == 0 && inPreview(event.x(), event.y())) {
            draggingPreview = true;
            autoRotate = false;
            rebuildWidgets();
            if (doubleClick) {
                yaw = 0F;
            }
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        if (draggingPreview) {
            // Each horizontal pixel dragged turns the model 0.8°; a 50 px drag turns it 40°.
            yaw = (yaw + (float) (deltaX * 0.8D)) % 360F;
            return true;
        }
        return super.mouseDragged(event, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Only releasing the left button ends a drag, matching the button that starts one.
        if (draggingPreview && event.button() == 0) {
            draggingPreview = false;
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public void onClose() {
        minecraft.setScreenAndShow(parent);
    }

    @Override
    public void removed() {
        // Clears the drag state so a later reopen does not start mid-drag.
        draggingPreview = false;
        if (active == this) {
            active = null;
        }
        // Only generic cosmetics set the cape and aura preview ids in init, so only they clear
        // them here.
        if (genericCosmetic) {
            AmiCosmeticsClient.previewCapeId = null;
            AmiCosmeticsClient.previewAuraId = null;
        }
        super.removed();
    }
}
