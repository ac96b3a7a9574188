/*
 * Shows the cosmetics snapshot held in AmiCosmeticsClient as three tabs: a purchasable catalog,
 * the player's owned instances and the player market. Every state change (tab, filter, page or
 * selection) updates the fields below and calls rebuild, which clears all widgets and recreates
 * them from the current snapshot. Opening the screen registers it as
 * AmiCosmeticsClient.activeScreen and sends a SNAPSHOT request. Buy, equip, upgrade and market
 * actions go through AmiCosmeticsClient.action, most of them behind the nested ConfirmScreen.
 * SellScreen offers three prices. The current selection also sets the shared preview ids, and
 * rendering reads the snapshot again on every frame.
 */
package xyz.tornedor.cosmetics.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class CosmeticsScreen extends Screen {
    enum Tab { STORE, COLLECTION, MARKET }
    /**
     * Constant names other than ALL match the catalog "type" strings, because matchesFilter
     * compares filter.name() against them directly.
     */
    enum Filter { ALL, CAPE, AURA, PET }

    private Tab tab = Tab.COLLECTION;
    private Filter filter = Filter.ALL;
    /**
     * Zero-based page index. Pages hold 5 rows on the store and collection tabs and 6 on the
     * market tab.
     */
    private int page;
    /**
     * Holds an owned instanceId on the collection tab and a listing id on the market tab. Both
     * uses test selected > 0, so -1 and 0 both mean nothing is selected.
     */
    private long selected = -1;
    /**
     * Catalog id picked on the store tab, or null. updatePreview and renderPreview check it before
     * selected.
     */
    private String selectedCatalog;

    CosmeticsScreen() { super(Component.literal("AmiCosmetics")); }

    /**
     * Registers before building, then builds from the snapshot already held while the SNAPSHOT
     * request is outstanding.
     */
    @Override protected void init() { AmiCosmeticsClient.activeScreen = this; AmiCosmeticsClient.send("{\"action\":\"SNAPSHOT\"}"); rebuild(); }
    /**
     * The identity check makes sure only the registered instance clears the shared screen and
     * preview fields, so a different registered screen is left untouched.
     */
    @Override public void removed() { if (AmiCosmeticsClient.activeScreen == this) { AmiCosmeticsClient.activeScreen = null; AmiCosmeticsClient.previewCapeId = null; AmiCosmeticsClient.previewAuraId = null; } super.removed(); }

    void rebuild() {
        // Without this guard, rebuild would run widget layout before the screen has been
        // initialised.
        if (minecraft == null) return;
        clearWidgets();
        int cx = width / 2;
        tabButton("Магазин", Tab.STORE, cx - 150);
        tabButton("Коллекция", Tab.COLLECTION, cx - 48);
        tabButton("Рынок", Tab.MARKET, cx + 54);
        switch (tab) {
            case STORE -> buildStore();
            case COLLECTION -> buildCollection();
            case MARKET -> buildMarket();
        }
        // Runs after the tab builders so the preview ids follow any selection those builders have
        // just shown.
        updatePreview();
        addRenderableWidget(AmiButton.make(Component.literal("Обновить"), b -> AmiCosmeticsClient.send("{\"action\":\"SNAPSHOT\"}")).pos(cx + 65, height - 31).size(85, 20).build());
        addRenderableWidget(AmiButton.make(Component.literal("Закрыть"), b -> onClose()).pos(cx - 150, height - 31).size(85, 20).tone(AmiButton.Tone.DANGER).build());
    }

    private void tabButton(String label, Tab target, int x) {
        // A tab switch resets the page and both selections, because a selected id only makes sense
        // in the list it was chosen from. The button for the current tab is disabled.
        AmiButton button = addRenderableWidget(AmiButton.make(Component.literal(label), b -> { tab = target; page = 0; selected = -1; selectedCatalog = null; rebuild(); }).pos(x, 35).size(96, 20).tone(tab == target ? AmiButton.Tone.SELECTED : AmiButton.Tone.NORMAL).build());
        button.active = tab != target;
    }

    private void buildStore() {
        filterButton();
        JsonArray catalog = filteredCatalog("PURCHASABLE");
        int y = 87;
        // Shows a window of five entries. For example, page 2 covers indices 10 to 14, cut short
        // at catalog.size().
        for (int i = page * 5; i < Math.min(page * 5 + 5, catalog.size()); i++) {
            JsonObject item = catalog.get(i).getAsJsonObject();
            String id = str(item, "id");
            String name = str(item, "name");
            int price = num(item, "price");
            boolean mark = id.equals(selectedCatalog);
            // Ownership takes precedence over selection when choosing the prefix. The click only
            // records the id and rebuilds.
            AmiButton button = addRenderableWidget(AmiButton.make(Component.literal((owns(id) ? "✓ " : mark ? "◆ " : "") + name + "  •  " + price), b -> { selectedCatalog = id; rebuild(); }).pos(width / 2 - 150, y).size(180, 20).build());
            button.active = !mark;
            y += 24;
        }
        if (selectedCatalog != null) {
            // catalog returns an empty object for an unknown id, so price falls back to 0 instead
            // of failing.
            JsonObject item = catalog(selectedCatalog);
            int price = num(item, "price");
            boolean owned = owns(selectedCatalog);
            // The confirm callback reads selectedCatalog when it runs, not the id at build time.
            // The button is disabled once the item is owned.
            AmiButton buy = addRenderableWidget(AmiButton.make(Component.literal(owned ? "Получено" : "Купить за " + price), b -> minecraft.setScreenAndShow(new ConfirmScreen(this, "Подтвердить покупку", str(item, "name") + " за " + price + " эмикоинов?", () -> AmiCosmeticsClient.action("BUY", selectedCatalog, 0L)))).pos(width / 2 - 120, height - 57).size(140, 20).build());
            buy.active = !owned;
        }
        pageButtons(catalog.size());
    }

    private void buildCollection() {
        filterButton();
        JsonArray owned = filteredOwned();
        int y = 87;
        for (int i = page * 5; i < Math.min(page * 5 + 5, owned.size()); i++) {
            JsonObject item = owned.get(i).getAsJsonObject();
            long id = lng(item, "instanceId");
            String cosmetic = str(item, "cosmeticId");
            int tier = num(item, "tier");
            boolean mark = id == selected;
            boolean equipped = isEquipped(id);
            boolean listed = isListed(id);
            // The prefix priority is equipped, then listed, then selected. The suffix follows the
            // same order but has no selected case.
            String prefix = equipped ? "✓ " : listed ? "₵ " : mark ? "◆ " : "";
            String suffix = equipped ? " • надето" : listed ? " • продажа" : "";
            AmiButton button = addRenderableWidget(AmiButton.make(Component.literal(prefix + name(cosmetic) + " • " + roman(tier) + suffix), b -> { selected = id; rebuild(); }).pos(width / 2 - 150, y).size(180, 20).build());
            button.active = !mark;
            y += 24;
        }
        if (selected > 0) {
            JsonObject item = owned(selected);
            // owned returns null when the snapshot no longer contains this instance, and then no
            // action buttons appear.
            if (item != null) {
                String cosmetic = str(item, "cosmeticId");
                int tier = num(item, "tier");
                // An instance with no catalog entry gets kind "", so it is treated as not
                // collectible.
                boolean collectible = "COLLECTIBLE".equals(str(catalog(cosmetic), "kind"));
                boolean equipped = isEquipped(selected);
                boolean listed = isListed(selected);
                int x = width / 2 - 150;
                // equipped is captured at build time and decides both the label and whether EQUIP
                // or UNEQUIP is sent. Listed instances cannot be equipped.
                AmiButton equip = addRenderableWidget(AmiButton.make(Component.literal(listed ? "На продаже" : equipped ? "Снять" : "Экипировать"), b -> AmiCosmeticsClient.action(equipped ? "UNEQUIP" : "EQUIP", null, selected)).pos(x, height - 57).size(96, 20).build());
                equip.active = !listed;
                x += 102;
                // Tier 5 is the cap. Only collectibles below it can be upgraded, and the rules are
                // read for the next tier.
                if (collectible && tier < 5) {
                    int next = tier + 1;
                    int cost = ruleInt(next, "cost");
                    // Each failed attempt adds the pity increment to the base chance, capped at 1.
                    // For example, chance 0.4, 3 failures and pity 0.05 give 0.55, shown as 55%.
                    double chance = Math.min(1, ruleDouble(next, "chance") + num(item, "failures") * ruleDouble(next, "pity"));
                    AmiButton upgrade = addRenderableWidget(AmiButton.make(Component.literal("Улучшить"), b -> minecraft.setScreenAndShow(new ConfirmScreen(this, "Улучшение до " + roman(next) + " тира", "Цена: " + cost + " • шанс: " + Math.round(chance * 100) + "%", () -> AmiCosmeticsClient.action("UPGRADE", null, selected)))).pos(x, height - 57).size(96, 20).build());
                    upgrade.active = !listed;
                    x += 102;
                }
                // Selling is offered for non-collectibles and for tier-1 collectibles, and is
                // hidden while the instance is already listed.
                if (!collectible || tier == 1) {
                    if (!listed) addRenderableWidget(AmiButton.make(Component.literal("Продать"), b -> minecraft.setScreenAndShow(new SellScreen(this, item))).pos(x, height - 57).size(96, 20).build());
                }
            }
        }
        pageButtons(owned.size());
    }

    private void buildMarket() {
        JsonArray market = array("market");
        int y = 67;
        int offset = page * 6;
        // The player's UUID string is compared with each listing's "seller" field to choose
        // between cancel and buy.
        String self = minecraft.player == null ? "" : minecraft.player.getUUID().toString();
        for (int i = offset; i < Math.min(offset + 6, market.size()); i++) {
            JsonObject item = market.get(i).getAsJsonObject();
            long id = lng(item, "id");
            String text = name(str(item, "cosmeticId")) + "  •  " + num(item, "price") + "  •  " + str(item, "sellerName");
            boolean mark = id == selected;
            // Market rows are wider than store and collection rows because they also show the
            // seller name.
            AmiButton button = addRenderableWidget(AmiButton.make(Component.literal((mark ? "◆ " : "") + text), b -> { selected = id; rebuild(); }).pos(width / 2 - 150, y).size(300, 20).build());
            button.active = !mark;
            y += 24;
        }
        if (selected > 0) {
            JsonObject item = listing(selected);
            if (item != null) {
                // The player's own listing gets a cancel action. Any other listing gets a buy
                // action at its listed price.
                boolean mine = self.equals(str(item, "seller"));
                String label = mine ? "Снять объявление" : "Купить за " + num(item, "price");
                String action = mine ? "MARKET_CANCEL" : "MARKET_BUY";
                addRenderableWidget(AmiButton.make(Component.literal(label), b -> minecraft.setScreenAndShow(new ConfirmScreen(this, mine ? "Снять с продажи" : "Купить косметику", name(str(item, "cosmeticId")) + " за " + num(item, "price") + " эмикоинов?", () -> AmiCosmeticsClient.action(action, null, selected)))).pos(width / 2 - 80, height - 57).size(160, 20).build());
            }
        }
        pageButtons(market.size());
    }

    private void filterButton() {
        // Cycles ALL → CAPE → AURA → PET → ALL, clearing the page and both selections because the
        // visible list changes.
        addRenderableWidget(AmiButton.make(Component.literal("Фильтр: " + filterName()), b -> { filter = switch (filter) { case ALL -> Filter.CAPE; case CAPE -> Filter.AURA; case AURA -> Filter.PET; case PET -> Filter.ALL; }; page = 0; selected = -1; selectedCatalog = null; rebuild(); }).pos(width / 2 - 150, 61).size(180, 20).build());
    }

    private String filterName() { return switch (filter) { case ALL -> "Все"; case CAPE -> "Плащи"; case AURA -> "Ауры"; case PET -> "Питомцы"; }; }
    private void pageButtons(int size) {
        // next is enabled only when a later page has rows. For example, with perPage 5 on page 0,
        // size 5 gives 5 < 5, which is disabled, and size 6 enables it.
        int cx = width / 2, perPage = tab == Tab.MARKET ? 6 : 5;
        // Paging clears selected but keeps selectedCatalog, so a store selection survives a page
        // change.
        AmiButton previous = addRenderableWidget(AmiButton.make(Component.literal("◀"), b -> { page--; selected = -1; rebuild(); }).pos(cx - 45, height - 31).size(40, 20).build()); previous.active = page > 0;
        AmiButton next = addRenderableWidget(AmiButton.make(Component.literal("▶"), b -> { page++; selected = -1; rebuild(); }).pos(cx + 5, height - 31).size(40, 20).build()); next.active = (page + 1) * perPage < size;
    }

    @Override public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        drawSafeBackground(graphics);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // The balance shows 0 until the snapshot contains "coins".
        MutableComponent title = Component.literal("AmiCosmetics  •  " + (AmiCosmeticsClient.snapshot.has("coins") ? AmiCosmeticsClient.snapshot.get("coins").getAsInt() : 0) + " эмикоинов").withStyle(ChatFormatting.LIGHT_PURPLE);
        graphics.text(font, title, width / 2 - font.width(title) / 2, 14, 0xFFFFFFFF, true);
        renderPreview(graphics, mouseX, mouseY);
        // noticeUntil is an epoch-millisecond deadline, so the notice disappears on its own once
        // it passes.
        if (System.currentTimeMillis() < AmiCosmeticsClient.noticeUntil) {
            int color = AmiCosmeticsClient.noticeError ? 0xFFFF7777 : 0xFF77FF99;
            graphics.text(font, AmiCosmeticsClient.notice, width / 2 - font.width(AmiCosmeticsClient.notice) / 2, height - 74, color, true);
        }
        // currentSize rebuilds the filtered list on every frame so the empty message tracks the
        // latest snapshot.
        if (currentSize() == 0) graphics.text(font, emptyText(), width / 2 - font.width(emptyText()) / 2, 105, 0xFFAAAAAA, false);
    }

    private void drawSafeBackground(GuiGraphicsExtractor graphics) {
        graphics.fill(0, 0, width, height, 0xEE120C1D);
        // The centred panel is 330 pixels wide, matching the widget columns that start at cx -
        // 150.
        graphics.fill(width/2 - 165, 7, width/2 + 165, height - 5, 0xFF201B2B);
        graphics.fill(width/2 - 165, 7, width/2 + 165, 9, 0xFFBA72BB);
    }

    private int currentSize() { return switch (tab) { case STORE -> filteredCatalog("PURCHASABLE").size(); case COLLECTION -> filteredOwned().size(); case MARKET -> array("market").size(); }; }
    private String emptyText() { return switch (tab) { case STORE -> "Магазин пока пуст"; case COLLECTION -> "Коллекция пока пуста"; case MARKET -> "На рынке пока нет объявлений"; }; }

    /**
     * Returns a new empty array when the key is missing or not an array, so callers can iterate
     * without checks.
     */
    private JsonArray array(String key) { return AmiCosmeticsClient.snapshot.has(key) && AmiCosmeticsClient.snapshot.get(key).isJsonArray() ? AmiCosmeticsClient.snapshot.getAsJsonArray(key) : new JsonArray(); }
    private JsonArray filteredCatalog(String kind) { JsonArray result = new JsonArray(); for (JsonElement element : array("catalog")) { JsonObject item = element.getAsJsonObject(); if (kind.equals(str(item, "kind")) && matchesFilter(item)) result.add(element); } return result; }
    /**
     * Owned instances are filtered by their catalog entry's type. An instance with no catalog
     * entry has type "" and passes only under ALL.
     */
    private JsonArray filteredOwned() { JsonArray result = new JsonArray(); for (JsonElement element : array("owned")) { JsonObject item = element.getAsJsonObject(); if (matchesFilter(catalog(str(item, "cosmeticId")))) result.add(element); } return result; }
    private boolean matchesFilter(JsonObject item) { return filter == Filter.ALL || filter.name().equals(str(item, "type")); }
    /**
     * Matches by catalog id against any owned instance, so one copy is enough to mark an item as
     * owned.
     */
    private boolean owns(String id) { for (JsonElement element : array("owned")) if (id.equals(str(element.getAsJsonObject(), "cosmeticId"))) return true; return false; }
    /**
     * Returns an empty object rather than null, so str and num fall back to their defaults.
     */
    private JsonObject catalog(String id) { for (JsonElement element : array("catalog")) { JsonObject item = element.getAsJsonObject(); if (id.equals(str(item, "id"))) return item; } return new JsonObject(); }
    /**
     * Unlike catalog, this returns null when nothing matches, and callers check for it.
     */
    private JsonObject owned(long id) { for (JsonElement element : array("owned")) { JsonObject item = element.getAsJsonObject(); if (lng(item, "instanceId") == id) return item; } return null; }
    private JsonObject listing(long id) { for (JsonElement element : array("market")) { JsonObject item = element.getAsJsonObject(); if (lng(item, "id") == id) return item; } return null; }
    /**
     * "equipped" is read as an object whose values are instance ids, and any value equal to id
     * counts as equipped.
     */
    private boolean isEquipped(long id) { return AmiCosmeticsClient.snapshot.has("equipped") && AmiCosmeticsClient.snapshot.get("equipped").isJsonObject() && AmiCosmeticsClient.snapshot.getAsJsonObject("equipped").entrySet().stream().map(Map.Entry::getValue).anyMatch(e -> e.getAsLong() == id); }
    /**
     * Compares the listing's instanceId, not its own listing id.
     */
    private boolean isListed(long id) { for (JsonElement element : array("market")) if (lng(element.getAsJsonObject(), "instanceId") == id) return true; return false; }
    /**
     * Falls back to the raw cosmetic id when the catalog has no name for it.
     */
    private String name(String id) { JsonObject item = catalog(id); return item.has("name") ? str(item, "name") : id; }

    private void updatePreview() {
        String id = selectedCatalog;
        // The market tab is skipped because selected holds a listing id there, not an instance id.
        if (id == null && selected > 0 && tab != Tab.MARKET) {
            JsonObject item = owned(selected);
            if (item != null) id = str(item, "cosmeticId");
        }
        // A cosmetic has one type, so at most one of the two preview ids is set and the other is
        // cleared.
        AmiCosmeticsClient.previewCapeId = id != null && "CAPE".equals(str(catalog(id), "type")) ? id : null;
        AmiCosmeticsClient.previewAuraId = id != null && "AURA".equals(str(catalog(id), "type")) ? id : null;
    }

    private void renderPreview(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Repeats updatePreview's id resolution on every frame, and draws nothing on the market
        // tab or without a player.
        if (tab == Tab.MARKET || minecraft.player == null) return;
        String id = selectedCatalog;
        if (id == null && selected > 0) { JsonObject item = owned(selected); if (item != null) id = str(item, "cosmeticId"); }
        if (id == null) return;
        JsonObject item = catalog(id); int cx = width / 2;
        // Draws the player model in the right half of the panel, following the mouse.
        InventoryScreen.extractEntityInInventoryFollowsMouse(graphics, cx + 38, 62, cx + 150, height - 95, 42, 0.0625f, mouseX, mouseY, minecraft.player);
        graphics.text(font, rarityName(str(item, "rarity")), cx + 38, height - 90, rarityColor(str(item, "rarity")), true);
        graphics.textWithWordWrap(font, Component.literal(str(item, "description")), cx + 38, height - 76, 112, 0xFFDDDDDD, false);
        graphics.text(font, "Источник: " + str(item, "source"), cx + 38, height - 43, 0xFFAAAAAA, false);
    }

    /**
     * An unknown or empty rarity is shown as common, and rarityColor uses the same default.
     */
    private String rarityName(String value) { return switch (value) { case "UNCOMMON" -> "Необычный"; case "RARE" -> "Редкий"; case "EPIC" -> "Эпический"; case "LEGENDARY" -> "Легендарный"; case "EVENT" -> "Событийный"; default -> "Обычный"; }; }
    private int rarityColor(String value) { return switch (value) { case "UNCOMMON" -> 0xFF55FF55; case "RARE" -> 0xFF5599FF; case "EPIC" -> 0xFFCC66FF; case "LEGENDARY" -> 0xFFFFAA22; case "EVENT" -> 0xFFFF55AA; default -> 0xFFDDDDDD; }; }
    /**
     * upgradeRules is keyed by the tier number written as a string, for example "3". A missing
     * rule or key gives 0.
     */
    private int ruleInt(int tier, String key) { JsonObject rules = AmiCosmeticsClient.snapshot.has("upgradeRules") ? AmiCosmeticsClient.snapshot.getAsJsonObject("upgradeRules") : new JsonObject(); return num(rules.has(String.valueOf(tier)) ? rules.getAsJsonObject(String.valueOf(tier)) : new JsonObject(), key); }
    private double ruleDouble(int tier, String key) { JsonObject rules = AmiCosmeticsClient.snapshot.has("upgradeRules") ? AmiCosmeticsClient.snapshot.getAsJsonObject("upgradeRules") : new JsonObject(); JsonObject rule = rules.has(String.valueOf(tier)) ? rules.getAsJsonObject(String.valueOf(tier)) : new JsonObject(); return rule.has(key) ? rule.get(key).getAsDouble() : 0; }
    /**
     * Returns "" for a null object, a missing key or JSON null, so callers can compare strings
     * without null checks.
     */
    private static String str(JsonObject object, String key) { return object != null && object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : ""; }
    private static int num(JsonObject object, String key) { return object != null && object.has(key) ? object.get(key).getAsInt() : 0; }
    private static long lng(JsonObject object, String key) { return object != null && object.has(key) ? object.get(key).getAsLong() : 0L; }
    /**
     * Any value outside 1–4, including 0, is shown as V.
     */
    private static String roman(int tier) { return switch (tier) { case 1 -> "I"; case 2 -> "II"; case 3 -> "III"; case 4 -> "IV"; default -> "V"; }; }

    /**
     * Shows a title and body. Confirm runs the action and then returns to the parent, while Cancel
     * and Escape return without running it.
     */
    private static final class ConfirmScreen extends Screen {
        private final CosmeticsScreen parent;
        private final String body;
        private final Runnable action;

        ConfirmScreen(CosmeticsScreen parent, String title, String body, Runnable action) { super(Component.literal(title)); this.parent = parent; this.body = body; this.action = action; }

        @Override protected void init() {
            int cx = width / 2;
            // The action runs before switching back, and returning to the parent runs its init,
            // which sends another SNAPSHOT request.
            addRenderableWidget(AmiButton.make(Component.literal("Подтвердить"), b -> { action.run(); minecraft.setScreenAndShow(parent); }).pos(cx - 105, height / 2 + 25).size(100, 20).tone(AmiButton.Tone.ACCENT).build());
            addRenderableWidget(AmiButton.make(Component.literal("Отмена"), b -> minecraft.setScreenAndShow(parent)).pos(cx + 5, height / 2 + 25).size(100, 20).build());
        }
        @Override public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) { graphics.fill(0,0,width,height,0xEE120C1D); super.extractRenderState(graphics,mouseX,mouseY,partialTick); graphics.text(font,title,width/2-font.width(title)/2,height/2-30,0xFFFF77FF,true); graphics.text(font,body,width/2-font.width(body)/2,height/2-8,0xFFFFFFFF,false); }
        @Override public void onClose() { minecraft.setScreenAndShow(parent); }
    }

    /**
     * Lists one owned instance on the market at one of three prices computed in init.
     */
    private static final class SellScreen extends Screen {
        private final CosmeticsScreen parent;
        private final JsonObject item;

        SellScreen(CosmeticsScreen parent, JsonObject item) { super(Component.literal("Выставить на рынок")); this.parent = parent; this.item = item; }

        @Override protected void init() {
            String cosmetic = str(item, "cosmeticId");
            JsonObject catalog = parent.catalog(cosmetic);
            // Uses the catalog price when it is positive, otherwise the tier-2 upgrade cost with a
            // floor of 100. For example, price 0 and cost 80 give a base of 100.
            int base = num(catalog, "price") > 0 ? num(catalog, "price") : Math.max(100, parent.ruleInt(2, "cost"));
            // The bounds are percentages of base, rounded down by integer division. For example,
            // base 400 gives min 260, max 300 and mid 280.
            int min = base * snapshotInt("resaleMin", 65) / 100;
            int max = base * snapshotInt("resaleMax", 75) / 100;
            int mid = (min + max) / 2;
            int cx = width / 2;
            priceButton("Минимум: " + min, min, cx - 155);
            priceButton("Средняя: " + mid, mid, cx - 50);
            priceButton("Максимум: " + max, max, cx + 55);
            addRenderableWidget(AmiButton.make(Component.literal("Отмена"), b -> minecraft.setScreenAndShow(parent)).pos(cx - 50, height / 2 + 55).size(100, 20).tone(AmiButton.Tone.DANGER).build());
        }
        private void priceButton(String label, int price, int x) {
            // Each button captures its own price, sends SELL with the instance id and returns to
            // the parent.
            addRenderableWidget(AmiButton.make(Component.literal(label), b -> { AmiCosmeticsClient.action("SELL", lng(item, "instanceId"), price); minecraft.setScreenAndShow(parent); }).pos(x, height / 2 + 15).size(100, 20).build());
        }
        /**
         * Uses the fallback when the snapshot does not have the key.
         */
        private int snapshotInt(String key, int fallback) { return AmiCosmeticsClient.snapshot.has(key) ? AmiCosmeticsClient.snapshot.get(key).getAsInt() : fallback; }
        /**
         * The cosmetic name is looked up through the parent's catalog on every frame.
         */
        @Override public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) { graphics.fill(0,0,width,height,0xEE120C1D); super.extractRenderState(graphics,mouseX,mouseY,partialTick); String name = parent.name(str(item,"cosmeticId")); graphics.text(font,title,width/2-font.width(title)/2,height/2-42,0xFFFF77FF,true); graphics.text(font,name,width/2-font.width(name)/2,height/2-18,0xFFFFFFFF,false); }
        @Override public void onClose() { minecraft.setScreenAndShow(parent); }
    }
}
