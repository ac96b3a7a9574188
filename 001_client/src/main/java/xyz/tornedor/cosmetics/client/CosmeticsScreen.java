/*
 * Draws a cosmetics menu with store, collection and market tabs. Every list, price and state in it
 * is read from the shared JSON snapshot in AmiCosmeticsClient. Opening the screen registers it as
 * activeScreen, asks for a SNAPSHOT and builds the widgets. After that, each click changes the
 * tab, filter, page or selection and calls rebuild, which clears every widget and builds them
 * again from the current state. Buying, upgrading, selling and market actions go through
 * ConfirmScreen or SellScreen, which call AmiCosmeticsClient.action and then return here. The
 * selected cape or aura is published as a preview id in static fields, and these are cleared when
 * the screen is removed.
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

public final class CosmeticsScreen extends Screen {
    enum Tab { STORE, COLLECTION, MARKET }
    enum Filter { ALL, CAPE, AURA, PET }

    /**
     * The screen opens on the collection tab with no filter and no selection.
     */
    private Tab tab = Tab.COLLECTION;
    private Filter filter = Filter.ALL;
    /**
     * Zero-based page index. A page holds 5 rows on the store and collection tabs and 6 rows on
     * the market tab.
     */
    private int page;
    /**
     * On the collection tab this is an owned instanceId, and on the market tab it is a listing id.
     * The value -1 means nothing is selected, and because the checks use > 0, a value of 0 also
     * counts as no selection.
     */
    private long selected = -1;
    /**
     * Catalog id chosen on the store tab, or null. updatePreview and renderPreview check it before
     * selected.
     */
    private String selectedCatalog;

    CosmeticsScreen() { super(Component.literal("AmiCosmetics")); }

    @Override
    protected void init() {
        // The screen registers itself before sending the request. removed() unregisters it only
        // while the field still points at this instance.
        AmiCosmeticsClient.activeScreen = this;
        AmiCosmeticsClient.send("{\"action\":\"SNAPSHOT\"}");
        rebuild();
    }

    @Override
    public void removed() {
        // The instance check stops a screen that has been replaced from clearing the registration
        // or preview ids of the screen that replaced it.
        if (AmiCosmeticsClient.activeScreen == this) {
            AmiCosmeticsClient.activeScreen = null;
            AmiCosmeticsClient.previewCapeId = null;
            AmiCosmeticsClient.previewAuraId = null;
        }
        super.removed();
    }

    void rebuild() {
        // Returns early while no client is attached, so a call made before init adds no widgets.
        if (minecraft == null) return;
        // Every widget is thrown away and rebuilt, so labels, tones and active flags always follow
        // the current fields and snapshot.
        clearWidgets();
        int centerX = width / 2;
        tabButton("Магазин", Tab.STORE, centerX - 150);
        tabButton("Коллекция", Tab.COLLECTION, centerX - 48);
        tabButton("Рынок", Tab.MARKET, centerX + 54);

        switch (tab) {
            case STORE -> buildStore();
            case COLLECTION -> buildCollection();
            case MARKET -> buildMarket();
        }

        // Runs after the tab body is built, once any selection for this pass is final, so the
        // preview ids match what the list shows.
        updatePreview();
        addRenderableWidget(AmiButton.make(Component.literal("Обновить"), button ->
                AmiCosmeticsClient.send("{\"action\":\"SNAPSHOT\"}")).pos(centerX + 65, height - 31).size(85, 20).build());
        addRenderableWidget(AmiButton.make(Component.literal("Закрыть"), button -> onClose())
                .pos(centerX - 150, height - 31).size(85, 20).tone(AmiButton.Tone.DANGER).build());
    }

    /**
     * Switching tabs resets the page and both selections, because ids from one tab mean nothing on
     * another. The button for the current tab gets the SELECTED tone and is disabled.
     */
    private void tabButton(String label, Tab target, int x) {
        AmiButton button = addRenderableWidget(AmiButton.make(Component.literal(label), button1 -> {
            this.tab = target;
            page = 0;
            selected = -1;
            selectedCatalog = null;
            rebuild();
        }).pos(x, 35).size(96, 20).tone(tab == target ? AmiButton.Tone.SELECTED : AmiButton.Tone.NORMAL).build());
        button.active = tab != target;
    }

    /**
     * Lists only catalog entries whose kind is PURCHASABLE and that match the filter. Page p shows
     * indices p*5 to p*5+4, so page 1 of 7 entries shows indices 5 and 6. An owned entry gets the
     * ✓ prefix, which takes the place of the ◆ selection mark.
     */
    private void buildStore() {
        filterButton();
        JsonArray catalog = filteredCatalog("PURCHASABLE");
        int y = 87;
        for (int i = page * 5; i < Math.min(page * 5 + 5, catalog.size()); i++) {
            JsonObject cosmetic = catalog.get(i).getAsJsonObject();
            String id = str(cosmetic, "id");
            String label = str(cosmetic, "name");
            int price = num(cosmetic, "price");
            boolean active = id.equals(selectedCatalog);
            AmiButton button = addRenderableWidget(AmiButton.make(Component.literal((owns(id) ? "✓ " : active ? "◆ " : "") + label + "  •  " + price), button1 -> {
                selectedCatalog = id;
                rebuild();
            }).pos(width / 2 - 150, y).size(180, 20).build());
            button.active = !active;
            y += 24;
        }
        // The selection is looked up in the full catalog. If the id is gone from the snapshot,
        // catalog() returns an empty object, so the price reads as 0.
        if (selectedCatalog != null) {
            JsonObject cosmetic = catalog(selectedCatalog);
            int price = num(cosmetic, "price");
            boolean owned = owns(selectedCatalog);
            // Nothing is sent until the player confirms. The BUY lambda reads selectedCatalog when
            // it runs, not when the button was built.
            AmiButton button = addRenderableWidget(AmiButton.make(Component.literal(owned ? "Получено" : "Купить за " + price), button1 ->
                    minecraft.setScreenAndShow(new ConfirmScreen(this, "Подтвердить покупку", str(cosmetic, "name") + " за " + price + " эмикоинов?",
                            () -> AmiCosmeticsClient.action("BUY", selectedCatalog, 0L)))).pos(width / 2 - 120, height - 57).size(140, 20).build());
            // Owning any instance of the cosmetic disables the buy button.
            button.active = !owned;
        }
        pageButtons(catalog.size());
    }

    /**
     * Lists owned instances, each with instanceId, cosmeticId, tier and failures, filtered by the
     * type of their catalog entry. The prefix and suffix show equipped first, then listed, then
     * the selection mark.
     */
    private void buildCollection() {
        filterButton();
        JsonArray owned = filteredOwned();
        int y = 87;
        for (int i = page * 5; i < Math.min(page * 5 + 5, owned.size()); i++) {
            JsonObject item = owned.get(i).getAsJsonObject();
            long id = longNum(item, "instanceId");
            String cosmeticId = str(item, "cosmeticId");
            int tier = num(item, "tier");
            boolean active = id == selected;
            boolean equipped = isEquipped(id);
            boolean listed = isListed(id);
            String prefix = equipped ? "✓ " : (listed ? "₵ " : (active ? "◆ " : ""));
            String suffix = equipped ? " • надето" : (listed ? " • продажа" : "");
            AmiButton button = addRenderableWidget(AmiButton.make(Component.literal(prefix + name(cosmeticId) + " • " + roman(tier) + suffix), button1 -> {
                selected = id;
                rebuild();
            }).pos(width / 2 - 150, y).size(180, 20).build());
            button.active = !active;
            y += 24;
        }
        // owned() returns null once a refreshed snapshot no longer holds the selected instance. In
        // that case no action buttons are drawn.
        if (selected > 0) {
            JsonObject item = owned(selected);
            if (item != null) {
                String cosmeticId = str(item, "cosmeticId");
                int tier = num(item, "tier");
                boolean collectible = "COLLECTIBLE".equals(str(catalog(cosmeticId), "kind"));
                boolean equipped = isEquipped(selected);
                boolean listed = isListed(selected);
                int x = width / 2 - 150;
                // An instance listed on the market cannot be equipped or unequipped, so the button
                // only shows a status label. Otherwise, the action it sends depends on the
                // equipped state captured during this rebuild.
                AmiButton equipButton = addRenderableWidget(AmiButton.make(Component.literal(listed ? "На продаже" : (equipped ? "Снять" : "Экипировать")),
                        button -> AmiCosmeticsClient.action(equipped ? "UNEQUIP" : "EQUIP", null, selected)).pos(x, height - 57).size(96, 20).build());
                equipButton.active = !listed;
                x += 102;
                // Only collectibles below tier 5 can be upgraded. The cost and odds come from the
                // upgradeRules row for the next tier. For example, with chance 0.3, pity 0.05 and
                // 4 failures, the chance is 0.3 + 4 × 0.05 = 0.5, shown as 50%, and it is capped
                // at 100%.
                if (collectible && tier < 5) {
                    int nextTier = tier + 1;
                    int cost = ruleInt(nextTier, "cost");
                    double chance = Math.min(1D, ruleDouble(nextTier, "chance") + num(item, "failures") * ruleDouble(nextTier, "pity"));
                    AmiButton upgradeButton = addRenderableWidget(AmiButton.make(Component.literal("Улучшить"), button ->
                            minecraft.setScreenAndShow(new ConfirmScreen(this, "Улучшение до " + roman(nextTier) + " тира", "Цена: " + cost + " • шанс: " + Math.round(chance * 100) + "%",
                                    () -> AmiCosmeticsClient.action("UPGRADE", null, selected)))).pos(x, height - 57).size(96, 20).build());
                    upgradeButton.active = !listed;
                    x += 102;
                }
                // Non-collectibles can be sold at any tier, but collectibles only at tier 1, and
                // never while listed. x has already moved past the buttons drawn so far, so the
                // sell button follows them with no gap.
                if ((!collectible || tier == 1) && !listed) {
                    addRenderableWidget(AmiButton.make(Component.literal("Продать"), button ->
                            minecraft.setScreenAndShow(new SellScreen(this, item))).pos(x, height - 57).size(96, 20).build());
                }
            }
        }
        pageButtons(owned.size());
    }

    /**
     * The market tab has no filter button, so its list starts higher, at y 67, and fits 6 rows per
     * page.
     */
    private void buildMarket() {
        JsonArray market = array("market");
        int y = 67;
        String playerId = minecraft.player == null ? "" : minecraft.player.getUUID().toString();
        for (int i = page * 6; i < Math.min(page * 6 + 6, market.size()); i++) {
            JsonObject listing = market.get(i).getAsJsonObject();
            long id = longNum(listing, "id");
            boolean active = id == selected;
            String label = name(str(listing, "cosmeticId")) + "  •  " + num(listing, "price") + "  •  " + str(listing, "sellerName");
            AmiButton button = addRenderableWidget(AmiButton.make(Component.literal((active ? "◆ " : "") + label), button1 -> {
                selected = id;
                rebuild();
            }).pos(width / 2 - 150, y).size(300, 20).build());
            button.active = !active;
            y += 24;
        }
        if (selected > 0) {
            JsonObject listing = listing(selected);
            if (listing != null) {
                // A listing counts as the player's own when its seller string equals the player's
                // UUID string. An own listing offers MARKET_CANCEL, and any other listing offers
                // MARKET_BUY.
                boolean own = playerId.equals(str(listing, "seller"));
                String label = own ? "Снять объявление" : "Купить за " + num(listing, "price");
                String action = own ? "MARKET_CANCEL" : "MARKET_BUY";
                addRenderableWidget(AmiButton.make(Component.literal(label), button ->
                        minecraft.setScreenAndShow(new ConfirmScreen(this, own ? "Снять с продажи" : "Купить косметику",
                                name(str(listing, "cosmeticId")) + " за " + num(listing, "price") + " эмикоинов?",
                                () -> AmiCosmeticsClient.action(action, null, selected)))).pos(width / 2 - 80, height - 57).size(160, 20).build());
            }
        }
        pageButtons(market.size());
    }

    /**
     * Each click moves the filter one step through the cycle ALL, CAPE, AURA, PET and back to ALL.
     * Page and selections are reset because the filtered indices change.
     */
    private void filterButton() {
        addRenderableWidget(AmiButton.make(Component.literal("Фильтр: " + filterName()), button -> {
            filter = switch (filter) {
                case ALL -> Filter.CAPE;
                case CAPE -> Filter.AURA;
                case AURA -> Filter.PET;
                case PET -> Filter.ALL;
            };
            page = 0;
            selected = -1;
            selectedCatalog = null;
            rebuild();
        }).pos(width / 2 - 150, 61).size(180, 20).build());
    }

    private String filterName() {
        return switch (filter) {
            case ALL -> "Все";
            case CAPE -> "Плащи";
            case AURA -> "Ауры";
            case PET -> "Питомцы";
        };
    }

    /**
     * Page size follows the tab. The next button stays enabled while (page+1)*pageSize < total.
     * With 10 items and a page size of 5, page 0 allows next (5 < 10) but page 1 does not (10 < 10
     * is false). Turning a page clears selected but keeps selectedCatalog.
     */
    private void pageButtons(int total) {
        int centerX = width / 2;
        int pageSize = tab == Tab.MARKET ? 6 : 5;
        AmiButton previous = addRenderableWidget(AmiButton.make(Component.literal("◀"), button -> {
            page--;
            selected = -1;
            rebuild();
        }).pos(centerX - 45, height - 31).size(40, 20).build());
        previous.active = page > 0;
        AmiButton next = addRenderableWidget(AmiButton.make(Component.literal("▶"), button -> {
            page++;
            selected = -1;
            rebuild();
        }).pos(centerX + 5, height - 31).size(40, 20).build());
        next.active = (page + 1) * pageSize < total;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        drawSafeBackground(graphics);
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        Component title = Component.literal("AmiCosmetics  •  " + (AmiCosmeticsClient.snapshot.has("coins")
                ? AmiCosmeticsClient.snapshot.get("coins").getAsInt() : 0) + " эмикоинов").withStyle(ChatFormatting.LIGHT_PURPLE);
        graphics.text(font, title, width / 2 - font.width(title) / 2, 14, 0xFFFFFFFF, true);
        renderPreview(graphics, mouseX, mouseY);
        if (System.currentTimeMillis() < AmiCosmeticsClient.noticeUntil) {
            int color = AmiCosmeticsClient.noticeError ? 0xFFFF7777 : 0xFF77FF99;
            graphics.text(font, AmiCosmeticsClient.notice, width / 2 - font.width(AmiCosmeticsClient.notice) / 2, height - 74, color, true);
        }
        if (currentSize() == 0) {
            graphics.text(font, emptyText(), width / 2 - font.width(emptyText()) / 2, 105, 0xFFAAAAAA, false);
        }
    }

    /**
     * A dark overlay covers the whole window. On top of it sits a panel 330 pixels wide, centred,
     * with a 2-pixel accent strip along its top edge.
     */
    private void drawSafeBackground(GuiGraphicsExtractor graphics) {
        graphics.fill(0, 0, width, height, 0xEE120E1D);
        graphics.fill(width / 2 - 165, 7, width / 2 + 165, height - 5, 0xFF201B2B);
        graphics.fill(width / 2 - 165, 7, width / 2 + 165, 9, 0xFFBA72BB);
    }

    /**
     * Recomputes the same lists that the build methods use, so the empty message matches what was
     * built.
     */
    private int currentSize() {
        return switch (tab) {
            case STORE -> filteredCatalog("PURCHASABLE").size();
            case COLLECTION -> filteredOwned().size();
            case MARKET -> array("market").size();
        };
    }

    private String emptyText() {
        return switch (tab) {
            case STORE -> "Магазин пока пуст";
            case COLLECTION -> "Коллекция пока пуста";
            case MARKET -> "На рынке пока нет объявлений";
        };
    }

    /**
     * Returns a new empty array when the key is missing or does not hold an array, so callers can
     * loop without null checks.
     */
    private JsonArray array(String key) {
        return AmiCosmeticsClient.snapshot.has(key) && AmiCosmeticsClient.snapshot.get(key).isJsonArray()
                ? AmiCosmeticsClient.snapshot.getAsJsonArray(key) : new JsonArray();
    }

    private JsonArray filteredCatalog(String kind) {
        JsonArray result = new JsonArray();
        for (JsonElement element : array("catalog")) {
            JsonObject cosmetic = element.getAsJsonObject();
            if (kind.equals(str(cosmetic, "kind")) && matchesFilter(cosmetic)) result.add(element);
        }
        return result;
    }

    /**
     * Each instance is matched through its catalog entry. An instance whose cosmeticId is not in
     * the catalog gets an empty entry with type "", so it only appears under ALL.
     */
    private JsonArray filteredOwned() {
        JsonArray result = new JsonArray();
        for (JsonElement element : array("owned")) {
            if (matchesFilter(catalog(str(element.getAsJsonObject(), "cosmeticId")))) result.add(element);
        }
        return result;
    }

    /**
     * Compares the enum constant's name with the type field, so catalog types must be exactly
     * CAPE, AURA or PET to pass a specific filter.
     */
    private boolean matchesFilter(JsonObject cosmetic) {
        return filter == Filter.ALL || filter.name().equals(str(cosmetic, "type"));
    }

    /**
     * Returns true as soon as any owned instance has this cosmeticId.
     */
    private boolean owns(String cosmeticId) {
        for (JsonElement element : array("owned")) if (cosmeticId.equals(str(element.getAsJsonObject(), "cosmeticId"))) return true;
        return false;
    }

    /**
     * Returns a new empty object instead of null, so str and num on the result give "" and 0.
     */
    private JsonObject catalog(String id) {
        for (JsonElement element : array("catalog")) {
            JsonObject cosmetic = element.getAsJsonObject();
            if (id.equals(str(cosmetic, "id"))) return cosmetic;
        }
        return new JsonObject();
    }

    /**
     * Returns null when no owned instance has this instanceId. The callers check for that.
     */
    private JsonObject owned(long id) {
        for (JsonElement element : array("owned")) {
            JsonObject item = element.getAsJsonObject();
            if (longNum(item, "instanceId") == id) return item;
        }
        return null;
    }

    private JsonObject listing(long id) {
        for (JsonElement element : array("market")) {
            JsonObject listing = element.getAsJsonObject();
            if (longNum(listing, "id") == id) return listing;
        }
        return null;
    }

    /**
     * equipped is a JSON object whose values are instance ids. The instance counts as equipped if
     * any value equals it, whatever its key.
     */
    private boolean isEquipped(long instanceId) {
        if (!AmiCosmeticsClient.snapshot.has("equipped") || !AmiCosmeticsClient.snapshot.get("equipped").isJsonObject()) {
            return false;
        }
        for (JsonElement element : AmiCosmeticsClient.snapshot.getAsJsonObject("equipped").entrySet().stream()
                .map(Map.Entry::getValue).toList()) {
            if (element.getAsLong() == instanceId) return true;
        }
        return false;
    }

    /**
     * An instance counts as listed if any market listing carries its instanceId.
     */
    private boolean isListed(long instanceId) {
        for (JsonElement element : array("market")) if (longNum(element.getAsJsonObject(), "instanceId") == instanceId) return true;
        return false;
    }

    /**
     * Falls back to the raw id when the catalog has no name for it.
     */
    private String name(String cosmeticId) {
        JsonObject cosmetic = catalog(cosmeticId);
        return cosmetic.has("name") ? str(cosmetic, "name") : cosmeticId;
    }

    /**
     * A store selection comes first. Otherwise, on the collection tab only, the selected instance
     * gives its cosmeticId, since on the market tab selected is a listing id. At most one of the
     * two preview ids is set, depending on the cosmetic's type, and both are cleared when the id
     * is null.
     */
    private void updatePreview() {
        String id = selectedCatalog;
        if (id == null && selected > 0 && tab != Tab.MARKET) {
            JsonObject item = owned(selected);
            if (item != null) id = str(item, "cosmeticId");
        }
        AmiCosmeticsClient.previewCapeId = id != null && "CAPE".equals(str(catalog(id), "type")) ? id : null;
        AmiCosmeticsClient.previewAuraId = id != null && "AURA".equals(str(catalog(id), "type")) ? id : null;
    }

    /**
     * Finds the cosmetic in the same way as updatePreview, and also needs a player entity. It
     * draws the player following the mouse in a box to the right of the list, then the rarity, the
     * description wrapped to 112 pixels, and the source.
     */
    private void renderPreview(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (tab == Tab.MARKET || minecraft.player == null) return;
        String id = selectedCatalog;
        if (id == null && selected > 0) {
            JsonObject item = owned(selected);
            if (item != null) id = str(item, "cosmeticId");
        }
        if (id == null) return;

        JsonObject cosmetic = catalog(id);
        int centerX = width / 2;
        int left = centerX + 38;
        int top = 62;
        int right = centerX + 150;
        int bottom = height - 95;
        InventoryScreen.extractEntityInInventoryFollowsMouse(graphics, left, top, right, bottom, 42, 0.0625F, mouseX, mouseY, minecraft.player);
        String rarity = rarityName(str(cosmetic, "rarity"));
        graphics.text(font, rarity, left, bottom + 5, rarityColor(str(cosmetic, "rarity")), true);
        graphics.textWithWordWrap(font, Component.literal(str(cosmetic, "description")), left, bottom + 19, 112, 0xFFDDDDDD, false);
        graphics.text(font, "Источник: " + str(cosmetic, "source"), left, bottom + 52, 0xFFAAAAAA, false);
    }

    /**
     * An unknown or empty rarity falls through to the common label, and rarityColor below does the
     * same for its colour.
     */
    private String rarityName(String rarity) {
        return switch (rarity) {
            case "UNCOMMON" -> "Необычный";
            case "RARE" -> "Редкий";
            case "EPIC" -> "Эпический";
            case "LEGENDARY" -> "Легендарный";
            case "EVENT" -> "Событийный";
            default -> "Обычный";
        };
    }

    private int rarityColor(String rarity) {
        return switch (rarity) {
            case "UNCOMMON" -> 0xFF55FF55;
            case "RARE" -> 0xFF5599FF;
            case "EPIC" -> 0xFFCC66FF;
            case "LEGENDARY" -> 0xFFFFAA22;
            case "EVENT" -> 0xFFFF55AA;
            default -> 0xFFDDDDDD;
        };
    }

    /**
     * upgradeRules is keyed by the tier as a string, for example "3". A missing table, row or key
     * gives 0.
     */
    private int ruleInt(int tier, String key) {
        JsonObject rules = AmiCosmeticsClient.snapshot.has("upgradeRules") ? AmiCosmeticsClient.snapshot.getAsJsonObject("upgradeRules") : new JsonObject();
        JsonObject row = rules.has(String.valueOf(tier)) ? rules.getAsJsonObject(String.valueOf(tier)) : new JsonObject();
        return num(row, key);
    }

    /**
     * Same lookup as ruleInt but returns a double, with 0.0 when missing. That makes a missing
     * chance or pity count as 0.
     */
    private double ruleDouble(int tier, String key) {
        JsonObject rules = AmiCosmeticsClient.snapshot.has("upgradeRules") ? AmiCosmeticsClient.snapshot.getAsJsonObject("upgradeRules") : new JsonObject();
        JsonObject row = rules.has(String.valueOf(tier)) ? rules.getAsJsonObject(String.valueOf(tier)) : new JsonObject();
        return row.has(key) ? row.get(key).getAsDouble() : 0D;
    }

    /**
     * Gives "" for a null object, a missing key or a JSON null, so callers can compare strings
     * without null checks.
     */
    private static String str(JsonObject object, String key) {
        return object != null && object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    /**
     * Gives 0 for a null object or a missing key.
     */
    private static int num(JsonObject object, String key) {
        return object != null && object.has(key) ? object.get(key).getAsInt() : 0;
    }

    private static long longNum(JsonObject object, String key) {
        return object != null && object.has(key) ? object.get(key).getAsLong() : 0L;
    }

    /**
     * Any tier outside 1 to 4, including 0, is shown as V.
     */
    private static String roman(int tier) {
        return switch (tier) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            default -> "V";
        };
    }

    /**
     * Generic yes/no dialog. Confirm runs the stored action and then shows the parent again.
     * Cancel and onClose show the parent without running the action.
     */
    private static final class ConfirmScreen extends Screen {
        private final CosmeticsScreen parent;
        private final String body;
        private final Runnable action;

        ConfirmScreen(CosmeticsScreen parent, String title, String body, Runnable action) {
            super(Component.literal(title));
            this.parent = parent;
            this.body = body;
            this.action = action;
        }

        @Override protected void init() {
            int centerX = width / 2;
            addRenderableWidget(AmiButton.make(Component.literal("Подтвердить"), button -> {
                action.run();
                minecraft.setScreenAndShow(parent);
            }).pos(centerX - 105, height / 2 + 25).size(100, 20).tone(AmiButton.Tone.ACCENT).build());
            addRenderableWidget(AmiButton.make(Component.literal("Отмена"), button -> minecraft.setScreenAndShow(parent))
                    .pos(centerX + 5, height / 2 + 25).size(100, 20).build());
        }

        @Override public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            graphics.fill(0, 0, width, height, 0xEE120E1D);
            super.extractRenderState(graphics, mouseX, mouseY, delta);
            graphics.text(font, title, width / 2 - font.width(title) / 2, height / 2 - 30, 0xFFFF77FF, true);
            graphics.text(font, body, width / 2 - font.width(body) / 2, height / 2 - 8, 0xFFFFFFFF, false);
        }

        @Override public void onClose() { minecraft.setScreenAndShow(parent); }
    }

    /**
     * Lets the player list an instance at one of three fixed prices taken from its base value and
     * the resale percentages in the snapshot.
     */
    private static final class SellScreen extends Screen {
        private final CosmeticsScreen parent;
        private final JsonObject item;

        SellScreen(CosmeticsScreen parent, JsonObject item) {
            super(Component.literal("Выставить на рынок"));
            this.parent = parent;
            this.item = item;
        }

        @Override protected void init() {
            String cosmeticId = str(item, "cosmeticId");
            JsonObject cosmetic = parent.catalog(cosmeticId);
            // Without a store price, the tier II upgrade cost (at least 100) serves as the base value.
            int base = num(cosmetic, "price") > 0 ? num(cosmetic, "price") : Math.max(100, parent.ruleInt(2, "cost"));
            // With a price of 200, resaleMin 65 and resaleMax 75, low is 130, high is 150 and mid
            // is 140. Integer division truncates each of them.
            int low = base * snapshotInt("resaleMin", 65) / 100;
            int high = base * snapshotInt("resaleMax", 75) / 100;
            int mid = (low + high) / 2;
            int centerX = width / 2;
            priceButton("Минимум: " + low, low, centerX - 155);
            priceButton("Средняя: " + mid, mid, centerX - 50);
            priceButton("Максимум: " + high, high, centerX + 55);
            addRenderableWidget(AmiButton.make(Component.literal("Отмена"), button -> minecraft.setScreenAndShow(parent))
                    .pos(centerX - 50, height / 2 + 55).size(100, 20).tone(AmiButton.Tone.DANGER).build());
        }

        private void priceButton(String label, int price, int x) {
            addRenderableWidget(AmiButton.make(Component.literal(label), button -> {
                // Sends SELL with the instance id and the chosen price, then shows the parent
                // right away without waiting for a reply.
                AmiCosmeticsClient.action("SELL", longNum(item, "instanceId"), price);
                minecraft.setScreenAndShow(parent);
            }).pos(x, height / 2 + 15).size(100, 20).build());
        }

        /**
         * Uses the fallback percentage when the snapshot does not carry the key.
         */
        private int snapshotInt(String key, int fallback) {
            return AmiCosmeticsClient.snapshot.has(key) ? AmiCosmeticsClient.snapshot.get(key).getAsInt() : fallback;
        }

        /**
         * Draws the dialog title and the cosmetic's display name centred above the price buttons,
         * on the same dark overlay as the parent.
         */
        @Override public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            graphics.fill(0, 0, width, height, 0xEE120E1D);
            super.extractRenderState(graphics, mouseX, mouseY, delta);
            String cosmetic = parent.name(str(item, "cosmeticId"));
            graphics.text(font, title, width / 2 - font.width(title) / 2, height / 2 - 42, 0xFFFF77FF, true);
            graphics.text(font, cosmetic, width / 2 - font.width(cosmetic) / 2, height / 2 - 18, 0xFFFFFFFF, false);
        }

        @Override public void onClose() { minecraft.setScreenAndShow(parent); }
    }
}
