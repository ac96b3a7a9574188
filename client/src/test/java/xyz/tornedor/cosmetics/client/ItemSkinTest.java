/*
 * Walks one session through the sword and tool sections. It checks that the warehouse shows the
 * worn skin, opens a store skin's detail screen and its turning preview, buys and wears that skin,
 * checks a pickaxe skin the remaining coins cannot pay for, and finally takes the sword skin off.
 * Each step relies on the state left by the one before, such as the balance and the worn skin.
 */
package xyz.tornedor.cosmetics.client;

import static xyz.tornedor.cosmetics.client.Printed.has;
import static xyz.tornedor.cosmetics.client.Printed.lacks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 9: item skins in the store and the warehouse, the detail screen's mannequin, buying and wearing. */
class ItemSkinTest {
    @BeforeAll
    static void start() throws Exception {
        Game.start(Game.exampleState());
    }

    @Test
    void itemSkinsAreListedPreviewedRotatedBoughtAndWorn() throws Exception {
        has(Game.run("join localhost", "key key.amicosmetics.open", "click Мечи", "click Склад", "screen"),
                "widget \"Ледяной клинок  •  снять\"");
        String out = Game.run("click Магазин", "click Адское видение  •  400", "screen");
        // The mannequin holds the previewed skin, not the worn frost_edge.
        has(out, "body 180.0 holding minecraft:netherite_sword: entity_cutout amicosmetics_runtime:item/builtin_hellish_visio",
                "\"ЛКМ: вращение влево/вправо • Двойной клик: сброс\"");
        lacks(out, "item/frost_edge");
        // The toggle turns 0.45° a tick; a left drag stops it and turns 0.8° a unit; the right button does not drag.
        has(Game.run("click Вращение: выкл", "tick 20", "screen"), "widget \"Вращение: вкл\"", "body 189.0");
        // The left drag of 50 units adds 50 × 0.8 = 40°, from 189.0 to 229.0, and the later
        // button-1 drag adds nothing.
        has(Game.run("mouse 320 120", "drag 50 0", "release", "mouse 320 120 1", "drag 50 0", "release", "screen"),
                "widget \"Вращение: выкл\"", "body 229.0");
        // A double click resets the angle to 180.0.
        has(Game.run("mouse 320 120 0 double", "release", "screen"), "body 180.0");
        // Confirming sends the buy and "Надеть сейчас" sends the select; both must appear in this
        // one output.
        has(Game.run("click Купить за 400", "click Подтвердить", "click Надеть сейчас"),
                "[server] <- ITEM_SKIN_BUY kind=\"SWORD\" id=\"hellish_visio\"",
                "[server] <- ITEM_SKIN_SELECT kind=\"SWORD\" id=\"hellish_visio\"");
        // 20 coins left: the pickaxe skin cannot be bought; its mannequin holds a pickaxe with that skin.
        has(Game.run("esc", "click Инструменты", "click [Кирка]  Ледяная кирка  •  150", "screen"),
                "widget \"Купить за 150\" at 215,273 130x22 (inactive)",
                "holding minecraft:netherite_pickaxe: entity_cutout amicosmetics_runtime:item/frost_pick/");
        // Taking the worn skin off sends an empty id and leaves both sword skins offering to be
        // worn.
        has(Game.run("esc", "click Мечи", "click Склад", "click Адское видение  •  снять", "screen"),
                "[server] <- ITEM_SKIN_SELECT kind=\"SWORD\" id=\"\"",
                "widget \"Адское видение  •  надеть\"", "widget \"Ледяной клинок  •  надеть\"");
        Game.run("esc");
    }
}
