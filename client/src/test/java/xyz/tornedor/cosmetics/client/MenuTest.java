/*
 * Checks the cosmetics menu against a snapshot widened to 30 prefixes with every even one owned.
 * Menu and theme config files are written after start and before the first join. The tests run in
 * a fixed order on one game: the first saves section, category, filter and page to the properties
 * file, and later tests set section, side and filter through clicks and the filter helper rather
 * than relying on what was saved. Screens are read as the printed widget and text lines.
 */
package xyz.tornedor.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static xyz.tornedor.cosmetics.client.Printed.has;
import static xyz.tornedor.cosmetics.client.Printed.lacks;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 6 and 10: the menu, its saved state, paging, filter, earning timer; the quests screen. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MenuTest {
    /**
     * Counts widgets whose label starts with this escaped code point prefix; each one is counted
     * as a badge tile.
     */
    private static final Pattern TILE = Pattern.compile("widget \"<U\\+E1");
    /**
     * Captures the filter button's full label.
     */
    private static final Pattern FILTER = Pattern.compile("widget \"(Фильтр: [^\"]+)\"");

    @BeforeAll
    static void start() throws Exception {
        JsonObject state = Game.exampleState();
        JsonObject snapshot = state.getAsJsonObject("snapshot");
        // 30 prefixes (12 store tiles a page), every second one owned, 8 and 10 among them collectible.
        JsonArray names = new JsonArray(), owned = new JsonArray();
        for (int i = 0; i < 30; i++) {
            names.add("Значок " + i);
            // Owning even indices gives 15 owned prefixes, the warehouse count under "Все".
            if (i % 2 == 0) owned.add(i);
        }
        snapshot.add("prefixes", names);
        snapshot.add("ownedPrefixes", owned);
        Game.start(state);
        Path config = Files.createDirectories(Game.dir.resolve("config"));
        // A saved page past the end of the list, and the third palette.
        Files.writeString(config.resolve("amicosmetics-menu.properties"), "section=STORE\npage.STORE.CHAT.prefix=9\n");
        Files.writeString(config.resolve("amicosmetics-theme.txt"), "2");
    }

    private static int tiles(String screen) {
        return (int) TILE.matcher(screen).results().count();
    }

    /** Cycles the filter button until it shows the given filter. */
    private static void filter(String name) throws Exception {
        // Tries at most three clicks and returns without failing if the name never shows, leaving
        // later checks to catch it.
        for (int i = 0; i < 3; i++) {
            // orElseThrow fails the test when no filter button is on the screen.
            String shown = FILTER.matcher(Game.run("screen")).results().findFirst().orElseThrow().group(1);
            if (shown.equals("Фильтр: " + name)) return;
            Game.run("click " + shown);
        }
    }

    @Test
    @Order(1)
    void menuKeepsItsStateShowsBalanceTimerNoticeAndCloses() throws Exception {
        // The mouse position is what brings up the daily-limit tooltip checked below.
        String out = Game.run("join localhost", "key key.amicosmetics.open", "mouse 380 46", "screen");
        // The saved section comes back and the saved page is clamped to the last of three.
        has(out, "text \"◆ МАГАЗИН\"", "\"Страница 3 / 3\"", "widget \"▶\" at 377,289 27x15 (inactive)",
                "\"Баланс: 420 эмикоинов\"", "\"✦ +10 через 12:45\"", "tooltip \"Дневной лимит: 40/200\"");
        // The last of the 3 pages holds 30 − 24 = 6 tiles.
        assertEquals(6, tiles(out), out);
        lacks(out, "MISSING");
        // These clicks change page, side, filter, category and section, all of which are expected
        // in the saved file below.
        out = Game.run("click ◀", "click После ника", "click Фильтр: Все", "click Мечи", "click Склад",
                "server {\"action\":\"NOTICE\",\"message\":\"Проверка\",\"error\":true}", "screen");
        has(out, "widget \"Ледяной клинок  •  снять\"", "text \"Проверка\" at 293,281 #FFFF8888");
        // Closing and reopening must bring back the warehouse and the sword category.
        out = Game.run("click Закрыть", "screen", "key key.amicosmetics.open", "screen");
        has(out, "[screen] none", "text \"▣ СКЛАД\"", "widget \"Мечи\" at 31,100 120x31 (inactive)");
        has(Game.run("click Чат", "screen"), "\"Чат · после ника\"", "widget \"Фильтр: Покупные\"");
        // Pages are stored from zero: ◀ from page 3 left page 2, saved as 1.
        has(Files.readString(Game.dir.resolve("config/amicosmetics-menu.properties")),
                "section=WAREHOUSE", "category=CHAT", "filter=PURCHASABLE", "prefix=false", "page.STORE.CHAT.prefix=1");
        Game.run("esc");
    }

    @Test
    @Order(2)
    void pagesAreKeptPerList() throws Exception {
        Game.run("join localhost", "key key.amicosmetics.open", "click Магазин", "click Перед ником");
        filter("Все");
        // Two ▶ from page 1 reach the last page, where ◀ is active; the trailing newline rules out
        // the "(inactive)" suffix.
        has(Game.run("click ▶", "click ▶", "screen"), "\"Страница 3 / 3\"", "widget \"◀\" at 235,289 27x15\n");
        // Each side keeps its own page; the suffix list has one page only.
        has(Game.run("click После ника", "screen"), "\"Страница 1 / 1\"", "widget \"◀\" at 235,289 27x15 (inactive)");
        // Back on the prefix side the page is still 3, so ◀ gives page 2, a full page of 12 tiles.
        String out = Game.run("click Перед ником", "click ◀", "screen");
        has(out, "\"Страница 2 / 3\"");
        assertEquals(12, tiles(out), out);
        Game.run("esc");
    }

    @Test
    @Order(3)
    void warehouseListsOwnedBadgesThroughTheFilter() throws Exception {
        Game.run("join localhost", "key key.amicosmetics.open", "click Склад", "click Перед ником");
        filter("Все");
        String all = Game.run("screen");
        // Each click moves the filter on: "Все" to "Покупные", then "Покупные" to the collectible
        // filter.
        String purchasable = Game.run("click Фильтр: Все", "screen");
        // The button-1 press on the second collectible tile only brings up its tooltip, which
        // names prefix 10.
        String collectible = Game.run("click Фильтр: Покупные", "mouse 240 130 1", "screen");
        // 13 purchasable and the 2 collectible ones, 8 and 10, add up to the 15 owned.
        assertEquals(15, tiles(all), all);
        assertEquals(13, tiles(purchasable), purchasable);
        assertEquals(2, tiles(collectible), collectible);
        has(collectible, "tooltip \"Значок 10 • куплено\"");
        // Item skins are never collectible.
        has(Game.run("click Мечи", "screen"), "\"Скинов в этом разделе пока нет\"");
        has(Game.run("click Чат", "click После ника", "screen"), "\"В складе пока пусто\"");
        Game.run("esc");
    }

    @Test
    @Order(4)
    void earningTimerBranches() throws Exception {
        Game.run("join localhost", "key key.amicosmetics.open");
        String progress = "server {\"action\":\"EARN_PROGRESS\",";
        // The daily limit wins over the pause.
        has(Game.run(progress + "\"earnToday\":200,\"earnLimit\":200,\"earnPaused\":true}", "screen"), "\"✦ Лимит 200/200\"");
        // Only earnToday changes; the pause sent before stays set and shows once the limit is no
        // longer reached.
        has(Game.run(progress + "\"earnToday\":10}", "screen"), "\"✦ AFK: пауза\"");
        // The required time is at least 60 s: 60 - 0 - 60 + 20 = 20 s; never below zero.
        has(Game.run(progress + "\"earnPaused\":false,\"earnRequired\":30,\"earnSeconds\":0,\"earnNextTick\":20,\"earnReward\":3}",
                "screen"), "\"✦ +3 через 00:20\"");
        // 600 s already earned puts the remaining time below zero, so it shows as 00:00.
        has(Game.run(progress + "\"earnSeconds\":600}", "screen"), "\"✦ +3 через 00:00\"");
        // A snapshot carrying only coins updates the balance and puts the timer back to its
        // loading text.
        has(Game.run("server {\"action\":\"SNAPSHOT\",\"coins\":7}", "screen"), "\"✦ Загрузка...\"", "\"Баланс: 7 эмикоинов\"");
        Game.run("esc");
    }

    @Test
    @Order(5)
    void questsListDailyAndWeeklyInTheSavedPaletteAndReturn() throws Exception {
        // ЗАДАНИЯ opens QuestsScreen from the menu; "Назад" later returns to TitlesScreen.
        String out = Game.run("join localhost", "key key.amicosmetics.open", "click ЗАДАНИЯ", "screen");
        // The heading colour is the third palette's, from config/amicosmetics-theme.txt.
        has(out, "[screen] QuestsScreen", "\"День • 5/100 эмикоинов\" at 210,108 #FF7CE6A8", "\"+15 • 12/30\"",
                "\"✓ Написать в чат\"", "\"Готово\"");
        // The weekly tab replaces the daily list completely.
        out = Game.run("click Еженедельные", "screen");
        has(out, "\"Неделя • 0/300 эмикоинов\"", "\"+60 • 2/5\"");
        lacks(out, "Написать в чат");
        has(Game.run("click Назад", "screen"), "[screen] TitlesScreen");
        Game.run("esc");
    }
}
