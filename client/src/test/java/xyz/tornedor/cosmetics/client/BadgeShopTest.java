/*
 * Drives the badge store and warehouse screens through console commands and checks both the
 * messages the client sends and what it shows. All three tests share one game, so each opens the
 * menu from a fresh join and closes its screens with esc at the end. A tile is clicked as a mouse
 * press at fixed coordinates followed by a release. The purchase test writes the example state
 * back at the end, which drops its silent TITLE_BUY entry.
 */
package xyz.tornedor.cosmetics.client;

import static xyz.tornedor.cosmetics.client.Printed.has;
import static xyz.tornedor.cosmetics.client.Printed.lacks;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 7 and 8: buying badges in the store, wearing them from the warehouse; the purchase wait. */
class BadgeShopTest {
    // Store tiles on the prefix side, six a row: Пламя (1, 150), Корона (3, 300), Сердце (4, 100).
    private static final String FLAME = "mouse 242 135", CROWN = "mouse 344 135", HEART = "mouse 395 135";
    /**
     * Shown while a purchase waits for the server; its absence marks that the wait is over.
     */
    private static final String WAITING = "Ожидание ответа сервера...";

    @BeforeAll
    static void start() throws Exception {
        Game.start(Game.exampleState());
    }

    private static void openStore() throws Exception {
        // Join, open the menu, then the store section and the prefix side; the tile coordinates
        // above hold only for this screen.
        Game.run("join localhost", "key key.amicosmetics.open", "click Магазин", "click Перед ником");
    }

    @Test
    void storeTileBuysConfirmsAndOffersWearOrWarehouse() throws Exception {
        openStore();
        // The detail screen must ask for confirmation before anything reaches the server.
        has(Game.run(CROWN, "release", "click Купить за 300", "screen"),
                "[screen] ProductDetailScreen \"Корона\"", "\"Купить «Корона» за 300 эмикоинов?\"");
        has(Game.run("click Подтвердить", "screen"),
                "[server] <- TITLE_BUY kind=\"prefix\" index=3", "widget \"Надеть сейчас\"", "text \"Куплено\"");
        has(Game.run("click Надеть сейчас", "screen"), "[server] <- TITLE_SELECT kind=\"prefix\" index=3", "text \"Надето\"");
        // The heart costs 100, so a balance of 420 − 300 for the crown − 100 leaves the 20 the
        // warehouse shows.
        has(Game.run("esc", HEART, "release", "click Купить за 100", "click Подтвердить", "click Перейти на склад", "screen"),
                "text \"▣ СКЛАД\"", "\"Баланс: 20 эмикоинов\"");
        // Too few coins: the buy button stays disabled.
        has(Game.run("click Магазин", FLAME, "release", "screen"), "widget \"Купить за 150\" at 215,273 130x22 (inactive)");
        Game.run("esc", "esc");
    }

    @Test
    void warehouseTileWearsAndTakesOffItsBadge() throws Exception {
        // Owned prefixes 0 (worn) and 2; the warehouse tile of 2 is the second. The right button only hovers.
        Game.run("join localhost", "key key.amicosmetics.open", "click Склад", "click Перед ником");
        // These clicks wear prefix 2; repeating them below takes it off again, which is sent as
        // index -1.
        has(Game.run("mouse 242 128", "release", "mouse 242 128 1", "screen"),
                "[server] <- TITLE_SELECT kind=\"prefix\" index=2", "tooltip \"Лёд • надето\"");
        has(Game.run("mouse 242 128", "release", "mouse 242 128 1", "screen"),
                "[server] <- TITLE_SELECT kind=\"prefix\" index=-1", "tooltip \"Лёд • куплено\"");
        Game.run("esc");
    }

    @Test
    void purchaseWaitsForResultErrorNoticeOrOwnership() throws Exception {
        JsonObject state = Game.exampleState();
        // Listing TITLE_BUY as silent leaves the purchase unanswered, so only the messages this
        // test sends can end the wait.
        state.add("silent", new JsonArray());
        state.getAsJsonArray("silent").add("TITLE_BUY");
        // Written before openStore joins, so the join already sees the silent list.
        Game.writeState(state);
        openStore();
        // The active form ends in a newline, so it matches only the button line that lacks the
        // "(inactive)" suffix.
        String buy = "click Купить за 150", active = "widget \"Купить за 150\" at 215,273 130x22\n";
        has(Game.run(FLAME, "release", buy, "click Подтвердить", "screen"), WAITING, "(inactive)");
        // A result for another product is not this purchase's.
        has(Game.run("server {\"action\":\"PURCHASE_RESULT\",\"success\":true,\"product\":\"badge_7\"}", "tick", "screen"), WAITING);
        // An error notice ends the wait only once 750 ms have passed since the purchase.
        has(Game.run("server {\"action\":\"NOTICE\",\"message\":\"Ошибка\",\"error\":true}", "tick", "screen"), WAITING);
        // Sleeping past 750 ms lets the next tick accept the error notice that was sent earlier.
        Thread.sleep(800);
        String out = Game.run("tick", "screen");
        has(out, active);
        lacks(out, WAITING);
        // A failed result brings the button back at once.
        out = Game.run(buy, "click Подтвердить",
                "server {\"action\":\"PURCHASE_RESULT\",\"success\":false,\"product\":\"badge_1\",\"message\":\"Нет\"}", "screen");
        has(out, active);
        lacks(out, WAITING);
        // The badge showing up as owned in a snapshot counts as success.
        JsonObject snapshot = state.getAsJsonObject("snapshot").deepCopy();
        snapshot.addProperty("action", "SNAPSHOT");
        snapshot.getAsJsonArray("ownedPrefixes").add(1);
        has(Game.run(buy, "click Подтвердить", "server " + snapshot, "tick", "screen"), "widget \"Надеть сейчас\"");
        // Restores the unsilenced example state so that later joins in this game get TITLE_BUY
        // answers again.
        Game.writeState(Game.exampleState());
        Game.run("esc", "esc");
    }
}
