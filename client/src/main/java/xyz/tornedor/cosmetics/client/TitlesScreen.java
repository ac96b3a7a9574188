/*
 * Builds and draws a cosmetics menu with three sections (warehouse, market, store) and seven
 * categories. Chat badges are listed as a grid and sword or tool skins as rows, all read from the
 * shared JSON snapshot on AmiCosmeticsClient. The chosen section, category, filter, prefix side
 * and a per-view page number persist through MenuState, so a new screen starts from the last view.
 * Every state change goes through rebuild, which recreates all widgets, lets buildContents fill
 * the list and clamp page and displayedPages, and then adds paging buttons that depend on those
 * values. Clicks either open a detail screen or send JSON action strings through
 * AmiCosmeticsClient.send, and extractRenderState draws the background, the widgets and then all
 * text on top.
 */
package xyz.tornedor.cosmetics.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class TitlesScreen extends Screen {
    private enum Section { WAREHOUSE, MARKET, STORE }
    private enum Filter { ALL, PURCHASABLE, COLLECTIBLE }
    private enum Category { CHAT, SWORD, TOOLS, AURA, CAPE, PET, EFFECT }

    /**
     * Field initializers run before the constructor body, so these restored values are already set
     * when the constructor calls loadPage and pageKey reads them; a stored name that is unknown or
     * missing falls back to the given default.
     */
    private Section section = enumValue(Section.class, MenuState.get("section", "WAREHOUSE"), Section.WAREHOUSE);
    private Category category = enumValue(Category.class, MenuState.get("category", "CHAT"), Category.CHAT);
    private Filter filter = enumValue(Filter.class, MenuState.get("filter", "ALL"), Filter.ALL);
    private boolean prefix = MenuState.getBoolean("prefix", true);
    /**
     * Zero-based page of the current view; buildBadgeGrid and buildItemSkinContents clamp it into
     * 0..displayedPages-1, and the market and empty categories force it to 0.
     */
    private int page;
    /**
     * Set by buildContents when there is nothing to list and reset to "" at the start of each
     * build; extractRenderState draws the pair only while emptyMessage is non-empty.
     */
    private String emptyMessage = "";
    private String emptyDetails = "";
    /**
     * Page count of the last built list, at least 1; it decides whether the next-page arrow is
     * active and feeds the page counter text.
     */
    private int displayedPages = 1;
    /**
     * Screen rectangles of the badge cells from the last rebuild, kept so rendering can draw store
     * footers and hover tooltips over the buttons.
     */
    private final List<BadgeTile> badgeTiles = new ArrayList<>();

    private static final Identifier SKETCH_BACKGROUND = Identifier.fromNamespaceAndPath(
            "amicosmetics", "textures/gui/sketch/window_base.png");

    /**
     * Label is the store footer drawn inside the cell and is empty outside the store; tooltip is
     * the text shown while the mouse is over the cell.
     */
    private record BadgeTile(int x, int y, int w, int h, String tooltip, String label) {}

    /**
     * Enum.valueOf throws for a name that matches no constant and for null, so a stale or absent
     * stored value yields the fallback instead of failing construction.
     */
    private static <E extends Enum<E>> E enumValue(Class<E> type, String value, E fallback) {
        try {
            return Enum.valueOf(type, value);
        } catch (Exception exception) {
            return fallback;
        }
    }

    public TitlesScreen() {
        super(Component.literal("AmiCosmetics 0.1.24 beta full sketch UI"));
        this.page = loadPage();
    }

    /**
     * Each section and category keeps its own page, and chat splits further by side, giving keys
     * such as "page.WAREHOUSE.CHAT.prefix" or "page.STORE.SWORD".
     */
    private String pageKey() {
        return "page." + section.name() + "." + category.name()
                + (category == Category.CHAT ? (prefix ? ".prefix" : ".suffix") : "");
    }

    /**
     * Negative stored pages are lifted to 0; values above the real page count are clamped later,
     * during the build.
     */
    private int loadPage() { return Math.max(0, MenuState.getInt(pageKey(), 0)); }
    private void savePage() { MenuState.put(pageKey(), Math.max(0, page)); }

    /**
     * The page is saved before the category changes because pageKey reads the category; saving
     * afterwards would store the old page under the new key. The new view's own page is then
     * loaded, state is persisted and widgets are recreated.
     */
    private void switchCategory(Category next) {
        savePage();
        category = next;
        page = loadPage();
        rememberState();
        rebuild();
    }

    /**
     * Same order as switchCategory, applied to the section part of the page key.
     */
    private void switchSection(Section next) {
        savePage();
        section = next;
        page = loadPage();
        rememberState();
        rebuild();
    }

    @Override
    protected void init() {
        // Stores this instance in AmiCosmeticsClient.titlesScreen and sends a SNAPSHOT action;
        // rebuild runs at once with the snapshot already held, not with the reply.
        AmiCosmeticsClient.titlesScreen = this;
        AmiCosmeticsClient.send("{\"action\":\"SNAPSHOT\"}");
        rebuild();
    }

    @Override public void removed() {
        rememberState();
        // The static reference is cleared only if it still points at this instance, so a different
        // screen stored there in the meantime stays registered.
        if (AmiCosmeticsClient.titlesScreen == this) AmiCosmeticsClient.titlesScreen = null;
        super.removed();
    }

    @Override public void onClose() { rememberState(); super.onClose(); }

    /**
     * Writes the page for the current key plus every selector to MenuState; it runs on close and
     * removal as well as on each switch, so a new TitlesScreen reads the same view back.
     */
    private void rememberState() {
        savePage();
        MenuState.put("section", section.name());
        MenuState.put("category", category.name());
        MenuState.put("filter", filter.name());
        MenuState.put("prefix", prefix);
    }

    // Layout is scaled from an 800x421 sketch.
    private static final int SRC_W = 800;
    private static final int SRC_H = 421;

    /**
     * Panel width is the smallest of the screen width minus 12, 800, and the width that keeps the
     * 800:421 aspect inside the height minus 12, but never below 320. For a 640x360 screen:
     * min(628, 800) = 628 and 348*800/421 = 661, so the width is 628 and panelHeight is
     * 628*421/800 = 330.
     */
    private int totalWidth() { return Math.max(320, Math.min(Math.min(width - 12, SRC_W), (height - 12) * SRC_W / SRC_H)); }
    private int leftEdge() { return (width - totalWidth()) / 2; }
    private int panelHeight() { return totalWidth() * SRC_H / SRC_W; }
    /**
     * The left column spans 195 sketch units and the centre column 405; rightX is where the right
     * column begins.
     */
    private int sideWidth() { return totalWidth() * 195 / SRC_W; }
    private int centerX() { return leftEdge() + sideWidth(); }
    private int centerWidth() { return totalWidth() * 405 / SRC_W; }
    private int rightX() { return centerX() + centerWidth(); }
    private int top() { return (height - panelHeight()) / 2; }
    private int bottom() { return top() + panelHeight(); }
    /**
     * sx and sy add the panel origin and scale sketch coordinates by the panel size, while ss only
     * scales a length and keeps it at least 1 pixel; on a 628-wide panel sx(207) is leftEdge +
     * 162.
     */
    private int sx(int value) { return leftEdge() + value * totalWidth() / SRC_W; }
    private int sy(int value) { return top() + value * panelHeight() / SRC_H; }
    private int ss(int value) { return Math.max(1, value * totalWidth() / SRC_W); }

    /**
     * Returns early while the screen has no Minecraft instance. Widget and tile lists are emptied
     * first because this method runs after every click and would otherwise stack duplicate
     * buttons.
     */
    public void rebuild() {
        if (minecraft == null) return;
        clearWidgets();
        badgeTiles.clear();

        int contentX = sx(207);
        int contentW = ss(384);

        int nav = ss(154);
        int navHeight = ss(40);
        // The label and icon arrays match Category.values() by position, so reordering the enum or
        // either array changes which label and art go with which category.
        Category[] categories = Category.values();
        String[] categoryLabels = {"Чат", "Мечи", "Инструменты", "Ауры", "Плащи", "Питомцы", "Эффекты"};
        String[] categoryIcons = {"chat", "sword", "tools", "aura", "cape", "pet", "effect"};
        int navY = sy(66);
        int navGap = ss(44);
        for (int i = 0; i < categories.length; i++) {
            Category value = categories[i];
            boolean selected = category == value;
            // The selected category's button is disabled so clicking it cannot trigger a redundant
            // switch; each lambda captures its own value from the loop.
            addRenderableWidget(AmiButton.make(Component.literal(categoryLabels[i]),
                            b -> switchCategory(value))
                    .pos(sx(32), navY + i * navGap).size(nav, navHeight)
                    .tone(selected ? AmiButton.Tone.SELECTED : AmiButton.Tone.NORMAL)
                    .art("sketch/buttons/category_" + categoryIcons[i], 154, 40)
                    .build()).active = !selected;
        }

        Section[] sections = {Section.WAREHOUSE, Section.MARKET, Section.STORE};
        String[] sectionLabels = {"Склад", "Рынок", "Магазин"};
        String[] sectionIcons = {"warehouse", "market", "store"};
        // Section buttons use fixed sketch Y positions rather than an even step like the category
        // list.
        int[] sectionYs = {66, 125, 199};
        for (int i = 0; i < sections.length; i++) {
            Section value = sections[i];
            boolean selected = section == value;
            addRenderableWidget(AmiButton.make(Component.literal(sectionLabels[i]),
                            b -> switchSection(value))
                    .pos(sx(614), sy(sectionYs[i])).size(ss(154), ss(41))
                    .tone(selected ? AmiButton.Tone.SELECTED : AmiButton.Tone.NORMAL)
                    .art("sketch/buttons/section_" + sectionIcons[i], 154, 41)
                    .build()).active = !selected;
        }

        // Passes this screen to the QuestsScreen constructor when opening it.
        addRenderableWidget(AmiButton.make(Component.literal("ЗАДАНИЯ"),
                        b -> minecraft.setScreenAndShow(new QuestsScreen(this)))
                .pos(sx(613), sy(291)).size(ss(157), ss(50)).tone(AmiButton.Tone.QUEST)
                .art("sketch/buttons/quests", 157, 50).build());

        // The prefix/suffix toggle and the filter button exist only for chat outside the market,
        // which is why the list starts lower, at sy(116), in that case.
        if (category == Category.CHAT && section != Section.MARKET) {
            int half = (contentW - 5) / 2;
            boolean before = prefix;
            // As in switchCategory, the page is saved under the old side's key before prefix
            // flips, then the other side's page is loaded.
            addRenderableWidget(AmiButton.make(Component.literal("Перед ником"), b -> {
                savePage(); prefix = true; page = loadPage(); rememberState(); rebuild();
            }).pos(contentX, sy(66)).size(half, ss(20))
                    .tone(before ? AmiButton.Tone.SELECTED : AmiButton.Tone.NORMAL).build()).active = !before;
            // Each side's button is inactive while that side is shown; before holds the side at
            // build time.
            addRenderableWidget(AmiButton.make(Component.literal("После ника"), b -> {
                savePage(); prefix = false; page = loadPage(); rememberState(); rebuild();
            }).pos(contentX + half + 5, sy(66)).size(contentW - half - 5, ss(20))
                    .tone(!before ? AmiButton.Tone.SELECTED : AmiButton.Tone.NORMAL).build()).active = before;
            addRenderableWidget(AmiButton.make(Component.literal("Фильтр: " + filterName()), b -> {
                // The filter cycles ALL, PURCHASABLE, COLLECTIBLE and back to ALL, and returns to
                // the first page since the filtered list changes size.
                filter = switch (filter) { case ALL -> Filter.PURCHASABLE; case PURCHASABLE -> Filter.COLLECTIBLE; case COLLECTIBLE -> Filter.ALL; };
                page = 0; rememberState(); rebuild();
            }).pos(contentX, sy(89)).size(contentW, ss(20)).build());
        }

        int listY = category == Category.CHAT && section != Section.MARKET ? sy(116) : sy(104);
        // buildContents must run before the page buttons are added, since it clamps page and sets
        // displayedPages, which decide whether those buttons are active.
        buildContents(contentX, contentW, listY);

        int pageY = sy(350);
        int pageBtn = ss(35);
        // The arrows change and save page, and the rebuild then clamps it again against the real
        // page count.
        addRenderableWidget(AmiButton.make(Component.literal("◀"), b -> { page--; savePage(); rebuild(); })
                .pos(sx(292), pageY).size(pageBtn, ss(20)).build()).active = page > 0;
        addRenderableWidget(AmiButton.make(Component.literal("▶"), b -> { page++; savePage(); rebuild(); })
                .pos(sx(473), pageY).size(pageBtn, ss(20)).build()).active = page + 1 < displayedPages;
        addRenderableWidget(AmiButton.make(Component.literal("Закрыть"), b -> onClose())
                .pos(sx(350), sy(382)).size(ss(100), ss(20))
                .tone(AmiButton.Tone.DANGER).build());
    }

    private String filterName() {
        return switch (filter) {
            case ALL -> "Все";
            case PURCHASABLE -> "Покупные";
            case COLLECTIBLE -> "Коллекционные";
        };
    }

    private String sectionName() {
        return switch (section) { case WAREHOUSE -> "Склад"; case MARKET -> "Рынок"; case STORE -> "Магазин"; };
    }

    private String categoryName() {
        return switch (category) {
            case CHAT -> "Чат"; case SWORD -> "Мечи"; case TOOLS -> "Инструменты"; case AURA -> "Ауры";
            case CAPE -> "Плащи"; case PET -> "Питомцы"; case EFFECT -> "Эффекты";
        };
    }

    /**
     * Picks one of four outcomes: the market shows only a closed notice, sword and tool categories
     * list skins, other non-chat categories show an empty notice, and chat lists badges from the
     * prefixes or suffixes array.
     */
    private void buildContents(int x, int w, int top) {
        emptyMessage = "";
        emptyDetails = "";
        displayedPages = 1;

        if (section == Section.MARKET) {
            emptyMessage = "Рынок пока закрыт";
            emptyDetails = "Торговля появится с косметикой";
            page = 0;
            return;
        }

        if (category == Category.SWORD || category == Category.TOOLS) {
            buildItemSkinContents(x, w, top);
            return;
        }

        if (category != Category.CHAT) {
            emptyMessage = "В разделе пока нет предметов";
            emptyDetails = categoryName() + " появятся в следующих версиях";
            page = 0;
            return;
        }

        String type = prefix ? "prefix" : "suffix";
        String array = prefix ? "prefixes" : "suffixes";
        String selectedKey = prefix ? "selectedPrefix" : "selectedSuffix";
        // A missing array gives an empty list and a missing selection gives -1, which matches no
        // badge index.
        JsonObject snapshot = AmiCosmeticsClient.snapshot;
        JsonArray all = snapshot.has(array) ? snapshot.getAsJsonArray(array) : new JsonArray();
        int selected = snapshot.has(selectedKey) ? snapshot.get(selectedKey).getAsInt() : -1;

        List<Integer> indices = new ArrayList<>();
        // Indices are positions in the badge array; the warehouse keeps only owned ones, and
        // indices 8 through 11 count as collectible for the filter.
        for (int i = 0; i < all.size(); i++) {
            boolean collectible = i >= 8 && i < 12;
            if (section == Section.WAREHOUSE && !haveIndex(type, i)) continue;
            if (filter == Filter.PURCHASABLE && collectible) continue;
            if (filter == Filter.COLLECTIBLE && !collectible) continue;
            indices.add(i);
        }

        // The grid is built even for an empty list, so displayedPages and page are still reset;
        // the messages set below then replace the ones buildBadgeGrid writes.
        buildBadgeGrid(x, w, top, type, all, selected, indices);
        if (indices.isEmpty()) {
            emptyMessage = section == Section.WAREHOUSE
                    ? "В складе пока пусто"
                    : "Пока нет значков";
            emptyDetails = section == Section.WAREHOUSE
                    ? "Купите значки в магазине"
                    : "Выберите другую категорию";
        }
    }

    /**
     * Uses as many 50-pixel columns as fit (at least 3), cells of at most 48 pixels, and as many
     * rows as fit above the page controls. With w = 384: 7 columns, cells of min(48, 354/7 = 50) =
     * 48, a grid 366 wide centred 9 pixels in; on an 800-wide panel with the list at sy(116) that
     * is 253/53 = 4 rows, 28 badges per page.
     */
    private void buildBadgeGrid(int x, int w, int top, String type, JsonArray all,
                                int selected, List<Integer> indices) {
        boolean store = section == Section.STORE;
        int columns = Math.max(3, w / 50);
        int gap = 5;
        int cellSize = Math.min(48, (w - gap * (columns - 1)) / columns);
        // Store cells are 14 pixels taller to make room for the footer drawn near the bottom of
        // the cell, which cuts the example above to 253/67 = 3 rows.
        int cellHeight = store ? cellSize + 14 : cellSize;
        int rows = Math.max(1, (bottom() - 47 - top - 5) / (cellHeight + gap));
        int perPage = columns * rows;
        // Ceiling division: 30 badges at 28 per page give (30 + 27) / 28 = 2 pages, and an empty
        // list still counts as one page.
        displayedPages = Math.max(1, (indices.size() + perPage - 1) / perPage);
        page = Math.max(0, Math.min(page, displayedPages - 1));
        int actualW = columns * cellSize + (columns - 1) * gap;
        int startX = x + (w - actualW) / 2;
        int from = page * perPage;

        for (int global = from; global < Math.min(from + perPage, indices.size()); global++) {
            int id = indices.get(global);
            int local = global - from;
            int col = local % columns;
            int row = local / columns;
            String key = id < all.size() ? all.get(id).getAsString() : "Значок " + id;
            int bx = startX + col * (cellSize + gap);
            int by = top + row * (cellHeight + gap);
            boolean owned = haveIndex(type, id);
            boolean special = id >= 8 && id < 12;
            // The price comes from badgePrices at the same index and defaults to 100 when that
            // array is missing or too short.
            int price = AmiCosmeticsClient.snapshot.has("badgePrices")
                    && id < AmiCosmeticsClient.snapshot.getAsJsonArray("badgePrices").size()
                    ? AmiCosmeticsClient.snapshot.getAsJsonArray("badgePrices").get(id).getAsInt() : 100;
            // Footers appear only in the store; the ✓ at the start of the owned footer is what the
            // renderer checks to draw it green instead of gold.
            String footer = store ? (owned ? "✓ Куплено" : special ? "Награда" : Integer.toString(price)) : "";

            // In the store a click opens the product detail screen; elsewhere it sends
            // TITLE_SELECT, passing -1 when the badge is already selected, so a second click on it
            // sends -1 rather than its index.
            addRenderableWidget(AmiButton.make(BadgeGlyph.component(id), b -> {
                if (store) minecraft.setScreenAndShow(ProductDetailScreen.badge(this, id, key, price, type, owned, special));
                else request("TITLE_SELECT", type, selected == id ? -1 : id);
            }).pos(bx, by).size(cellSize, cellHeight)
                    .tone(selected == id ? AmiButton.Tone.SELECTED : AmiButton.Tone.NORMAL).build()).active = true;

            // The tooltip status is chosen in order: worn, owned, collectible, then price.
            String detail = key + (selected == id ? " • надето" : owned ? " • куплено"
                    : special ? " • коллекционный" : " • " + price + " эмикоинов");
            badgeTiles.add(new BadgeTile(bx, by, cellSize, cellHeight, detail, footer));
        }
        if (indices.isEmpty()) {
            emptyMessage = "В складе пока пусто";
            emptyDetails = "Купите значки в магазине";
        }
    }

    /**
     * Shows a loading message until the snapshot has itemSkins or weaponSkins, preferring
     * itemSkins when both exist. A skin without a type counts as a sword; the sword category keeps
     * only swords, tools keeps every other type, the warehouse keeps owned skins, and the
     * collectible filter drops every skin.
     */
    private void buildItemSkinContents(int x, int w, int top) {
        JsonObject snapshot = AmiCosmeticsClient.snapshot;
        if (!snapshot.has("itemSkins") && !snapshot.has("weaponSkins")) {
            emptyMessage = "Загрузка скинов...";
            return;
        }

        JsonArray skins = snapshot.has("itemSkins")
                ? snapshot.getAsJsonArray("itemSkins")
                : snapshot.getAsJsonArray("weaponSkins");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : skins) {
            JsonObject skin = element.getAsJsonObject();
            String type = skin.has("type") ? skin.get("type").getAsString() : "SWORD";
            if (category == Category.SWORD && !"SWORD".equals(type)) continue;
            if (category == Category.TOOLS && "SWORD".equals(type)) continue;
            if (section == Section.WAREHOUSE && !ownsItemSkin(skin.get("id").getAsString())) continue;
            if (filter == Filter.COLLECTIBLE) continue;
            list.add(skin);
        }

        int rowH = ss(37);
        int btnH = ss(29);
        // One row per 37 sketch units between the list top and sy(343), capped at 7; with the list
        // at sy(104) on an 800-wide panel that is 239 / 37 = 6 skins per page.
        int perPage = Math.min(7, Math.max(1, (sy(343) - top) / rowH));
        displayedPages = Math.max(1, (list.size() + perPage - 1) / perPage);
        page = Math.max(0, Math.min(page, displayedPages - 1));
        int from = page * perPage;

        for (int i = from; i < Math.min(from + perPage, list.size()); i++) {
            JsonObject skin = list.get(i);
            String skinId = skin.get("id").getAsString();
            String type = skin.has("type") ? skin.get("type").getAsString() : "SWORD";
            boolean owned = ownsItemSkin(skinId);
            boolean selected = selectedItemSkin(type).equals(skinId);

            // The bracketed tool name appears only in the tools category, mapped from the skin's
            // type with a generic fallback.
            String tag = category == Category.TOOLS ? "[" + toolName(type) + "]  " : "";
            // In the store the suffix shows the price or that the skin is owned; elsewhere it
            // shows whether a click puts it on or takes it off.
            String action = section == Section.STORE
                    ? owned ? "  •  куплено" : "  •  " + skin.get("price").getAsInt()
                    : selected ? "  •  снять" : "  •  надеть";

            addRenderableWidget(AmiButton.make(Component.literal(
                            tag + skin.get("name").getAsString() + action), b -> {
                        if (section == Section.STORE) {
                            minecraft.setScreenAndShow(ProductDetailScreen.item(
                                    this, skinId, skin.get("name").getAsString(),
                                    skin.get("price").getAsInt(), type, owned, selected));
                        } else {
                            JsonObject packet = new JsonObject();
                            packet.addProperty("action", "ITEM_SKIN_SELECT");
                            packet.addProperty("kind", type);
                            // Mirrors the badge toggle: an already selected skin sends an empty
                            // id, any other sends its own id, with the skin's type as kind.
                            packet.addProperty("id", selected ? "" : skinId);
                            AmiCosmeticsClient.send(packet.toString());
                        }
                    }).pos(x, top + (i - from) * rowH).size(w, btnH)
                    .tone(selected ? AmiButton.Tone.SELECTED : AmiButton.Tone.NORMAL)
                    .build()).active = true;
        }

        if (list.isEmpty()) {
            emptyMessage = section == Section.WAREHOUSE
                    ? "Скинов в этом разделе пока нет"
                    : "В этой категории пока пусто";
            emptyDetails = "Выберите магазин или другой раздел";
        }
    }

    /**
     * Prefers the ownedItemSkins list and falls back to ownedWeaponSkins; returns false when
     * neither key is present.
     */
    private boolean ownsItemSkin(String id) {
        String key = AmiCosmeticsClient.snapshot.has("ownedItemSkins")
                ? "ownedItemSkins" : "ownedWeaponSkins";
        if (!AmiCosmeticsClient.snapshot.has(key)) return false;
        for (JsonElement element : AmiCosmeticsClient.snapshot.getAsJsonArray(key)) {
            if (id.equals(element.getAsString())) return true;
        }
        return false;
    }

    /**
     * Reads the per-type map selectedItemSkins first; only swords fall back to the single
     * selectedWeaponSkin value, and "" is returned when neither applies.
     */
    private String selectedItemSkin(String type) {
        JsonObject snapshot = AmiCosmeticsClient.snapshot;
        if (snapshot.has("selectedItemSkins")
                && snapshot.getAsJsonObject("selectedItemSkins").has(type)) {
            return snapshot.getAsJsonObject("selectedItemSkins").get(type).getAsString();
        }
        return "SWORD".equals(type) && snapshot.has("selectedWeaponSkin")
                ? snapshot.get("selectedWeaponSkin").getAsString() : "";
    }

    private String toolName(String type) {
        return switch (type) {
            case "PICKAXE" -> "Кирка";
            case "AXE" -> "Топор";
            case "SHOVEL" -> "Лопата";
            case "HOE" -> "Мотыга";
            default -> "Инструмент";
        };
    }

    /**
     * Linear scan of ownedPrefixes or ownedSuffixes, which hold badge indices as numbers; any type
     * other than "prefix" reads the suffix list.
     */
    private boolean haveIndex(String type, int id) {
        String array = "prefix".equals(type) ? "ownedPrefixes" : "ownedSuffixes";
        if (!AmiCosmeticsClient.snapshot.has(array)) return false;
        for (JsonElement element : AmiCosmeticsClient.snapshot.getAsJsonArray(array)) {
            if (element.getAsInt() == id) return true;
        }
        return false;
    }

    /**
     * Builds a JSON object with action, kind and index fields, e.g.
     * {"action":"TITLE_SELECT","kind":"prefix","index":3}.
     */
    private void request(String action, String type, int id) {
        JsonObject object = new JsonObject();
        object.addProperty("action", action);
        object.addProperty("kind", type);
        object.addProperty("index", id);
        AmiCosmeticsClient.send(object.toString());
    }

    /**
     * Switches to the warehouse with the same save-then-load page order as switchSection, shows
     * this same instance again and rebuilds.
     */
    void openWarehouse() {
        savePage();
        section = Section.WAREHOUSE;
        page = loadPage();
        rememberState();
        minecraft.setScreenAndShow(this);
        rebuild();
    }

    /**
     * A progressReceivedAt of 0 or a missing earnSeconds yields the loading text. Otherwise the
     * daily limit and pause checks come first, and the countdown subtracts the seconds passed
     * since the data arrived from earnNextTick. Example: required 300, earnSeconds 120,
     * earnNextTick 45 received 10 seconds ago gives nextTick 35 and remaining 300 - 120 - 60 + 35
     * = 155, shown as "02:35".
     */
    private String earningTimer() {
        JsonObject snapshot = AmiCosmeticsClient.snapshot;
        if (AmiCosmeticsClient.progressReceivedAt == 0L || !snapshot.has("earnSeconds")) {
            return "✦ Загрузка...";
        }
        int today = snapshot.get("earnToday").getAsInt();
        int dailyLimit = snapshot.get("earnLimit").getAsInt();
        if (today >= dailyLimit) {
            return "✦ Лимит " + today + "/" + dailyLimit;
        }
        if (snapshot.get("earnPaused").getAsBoolean()) {
            return "✦ AFK: пауза";
        }
        // earnRequired is raised to at least 60 seconds before the countdown is computed.
        int required = Math.max(60, snapshot.get("earnRequired").getAsInt());
        long elapsed = Math.max(0L, (System.currentTimeMillis() - AmiCosmeticsClient.progressReceivedAt) / 1000L);
        long nextTick = Math.max(0L, snapshot.get("earnNextTick").getAsLong() - elapsed);
        long remaining = Math.max(0L, required - snapshot.get("earnSeconds").getAsLong() - 60L + nextTick);
        return "✦ +" + snapshot.get("earnReward").getAsInt() + " через "
                + String.format(Locale.ROOT, "%02d:%02d", remaining / 60L, remaining % 60L);
    }

    /**
     * Draw order matters: the dimming fill and background texture go first, super draws the
     * widgets over them, and all text, notices and badge footers follow so they sit on top of the
     * buttons.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                                   float deltaTick) {
        MenuTheme.Palette theme = MenuTheme.current();
        int left = leftEdge();
        int center = centerX();
        int centerWidth = centerWidth();
        int right = rightX();
        int top = top();
        int bottom = bottom();

        graphics.fill(0, 0, width, height, 0xEE02060B);
        // The 800x421 texture is stretched to the current panel size at the panel origin.
        graphics.blit(RenderPipelines.GUI_TEXTURED, SKETCH_BACKGROUND,
                left, top, 0.0F, 0.0F, totalWidth(), panelHeight(), SRC_W, SRC_H, SRC_W, SRC_H);

        super.extractRenderState(graphics, mouseX, mouseY, deltaTick);

        JsonObject snapshot = AmiCosmeticsClient.snapshot;
        String balance = "Баланс: " + (snapshot.has("coins") ? snapshot.get("coins").getAsInt() : 0) + " эмикоинов";
        graphics.text(font, balance, center + (centerWidth - font.width(balance)) / 2, sy(24), 0xFF87EDFF, false);

        String earn = earningTimer();
        graphics.text(font, earn, right - ss(12) - font.width(earn), sy(39), 0xFFD9B4DC, false);
        // Подсказка с дневным лимитом при наведении на таймер.
        if (mouseX >= right - ss(12) - font.width(earn) && mouseX <= right - ss(12)
                && mouseY >= sy(37) && mouseY <= sy(50)
                && snapshot.has("earnToday") && snapshot.has("earnLimit")) {
            // The hover region spans the timer text, which is right-aligned to end ss(12) left of
            // rightX.
            graphics.setTooltipForNextFrame(Component.literal("Дневной лимит: "
                    + snapshot.get("earnToday").getAsInt() + "/" + snapshot.get("earnLimit").getAsInt()), mouseX, mouseY);
        }

        int titleColor = switch (section) {
            case WAREHOUSE -> 0xFF55D7E8;
            case MARKET -> 0xFF70DF8D;
            case STORE -> 0xFFFFC857;
        };
        String title = switch (section) {
            case WAREHOUSE -> "▣ СКЛАД";
            case MARKET -> "◇ РЫНОК";
            case STORE -> "◆ МАГАЗИН";
        };
        // The subtitle drops to sy(110) when the chat toggle row is present, matching the list
        // offset chosen in rebuild.
        String subtitle = categoryName() + (category == Category.CHAT
                ? (prefix ? " · перед ником" : " · после ника") : "");
        graphics.text(font, title, center + (centerWidth - font.width(title)) / 2,
                sy(42), titleColor, true);
        graphics.text(font, subtitle, center + (centerWidth - font.width(subtitle)) / 2,
                category == Category.CHAT && section != Section.MARKET ? sy(110) : sy(78),
                0xFFC9D9EA, false);

        if (!emptyMessage.isEmpty()) {
            // The empty notice sits 8 pixels above the panel's vertical middle but never higher
            // than 107 pixels below its top, with the details 23 pixels lower.
            int messageTop = Math.max(top + 107, (bottom + top) / 2 - 8);
            graphics.textWithWordWrap(font, Component.literal(emptyMessage),
                    center + 10, messageTop, centerWidth - 20, 0xFFF0D9F0, false);
            if (!emptyDetails.isEmpty()) {
                graphics.textWithWordWrap(font, Component.literal(emptyDetails),
                        center + 10, messageTop + 23, centerWidth - 20, 0xFFAA98B5, false);
            }
        }

        // page is zero-based, so the first page is shown as 1.
        String pageText = "Страница " + (page + 1) + " / " + displayedPages;
        graphics.text(font, pageText, center + (centerWidth - font.width(pageText)) / 2, sy(356), 0xFFE2D4E8, false);
        // A notice is drawn while the current time is before noticeUntil, red for errors and green
        // otherwise.
        if (System.currentTimeMillis() < AmiCosmeticsClient.noticeUntil) {
            int color = AmiCosmeticsClient.noticeError ? 0xFFFF8888 : 0xFF8CE7AD;
            graphics.text(font, AmiCosmeticsClient.notice,
                    center + (centerWidth - font.width(AmiCosmeticsClient.notice)) / 2, bottom - 64, color, false);
        }

        // Tiles come from the last rebuild, so they line up with the badge buttons; footers are
        // centred 11 pixels above the cell's bottom edge, and the half-open hover bounds keep a
        // tooltip to the one cell under the mouse.
        for (BadgeTile tile : badgeTiles) {
            if (!tile.label().isEmpty()) {
                graphics.text(font, tile.label(), tile.x() + (tile.w() - font.width(tile.label())) / 2,
                        tile.y() + tile.h() - 11, tile.label().startsWith("✓") ? 0xFF8CE7AD : 0xFFFFD37A, false);
            }
            if (mouseX >= tile.x() && mouseX < tile.x() + tile.w()
                    && mouseY >= tile.y() && mouseY < tile.y() + tile.h()) {
                graphics.setTooltipForNextFrame(Component.literal(tile.tooltip()), mouseX, mouseY);
            }
        }
    }
}
