/*
 * Shows the player's daily or weekly quests in a two-tab screen, read from the shared snapshot
 * JSON in AmiCosmeticsClient. init requests a fresh snapshot and builds the tab and back buttons.
 * Each render then reads whatever snapshot is current, so the list fills in once the reply
 * arrives. The weekly flag, changed by the tabs, picks which set of keys is read.
 */
package xyz.tornedor.cosmetics.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class QuestsScreen extends Screen {
    private final Screen previous;
    private boolean weekly;

    public QuestsScreen(Screen previous) {
        super(Component.literal("Задания AmiCosmetics"));
        this.previous = previous;
    }

    @Override
    protected void init() {
        // Runs on every init, including window resizes, so each reopen or resize asks for new
        // data.
        AmiCosmeticsClient.send("{\"action\":\"SNAPSHOT\"}");
        // The panel is 220 pixels wide and centred. The same offsets are recomputed in
        // extractRenderState and must stay in step with these.
        int x = width / 2 - 110;
        int y = height / 2 - 104;
        addRenderableWidget(AmiButton.make(Component.literal("Ежедневные"), button -> weekly = false)
                .pos(x, y).size(106, 22).build());
        addRenderableWidget(AmiButton.make(Component.literal("Еженедельные"), button -> weekly = true)
                .pos(x + 114, y).size(106, 22).build());
        addRenderableWidget(AmiButton.make(Component.literal("Назад"), button -> onClose())
                .pos(width / 2 - 50, height / 2 + 92).size(100, 22).build());
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened this one rather than closing all menus.
        minecraft.setScreenAndShow(previous);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        var palette = MenuTheme.current();
        graphics.fill(0, 0, width, height, palette.backdrop());
        int x = width / 2 - 110;
        int y = height / 2 - 104;
        graphics.fill(x - 10, y - 15, x + 230, y + 230, palette.center());
        // Drawn after the background fills, so the buttons sit on top of the panel.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        JsonObject data = AmiCosmeticsClient.snapshot;
        String questKey = weekly ? "weeklyQuests" : "dailyQuests";
        String earnedKey = weekly ? "weeklyQuestEarned" : "dailyQuestEarned";
        String limitKey = weekly ? "weeklyQuestLimit" : "dailyQuestLimit";
        // A snapshot without this tab's list shows a loading line, which stays until a reply with
        // the key arrives.
        if (!data.has(questKey)) {
            graphics.text(font, "Загрузка заданий...", x, y + 40, palette.text(), false);
            return;
        }
        int earned = data.has(earnedKey) ? data.get(earnedKey).getAsInt() : 0;
        // When the server sends no limit, the defaults are 300 for weekly and 100 for daily.
        int limit = data.has(limitKey) ? data.get(limitKey).getAsInt() : weekly ? 300 : 100;
        graphics.text(font,
                (weekly ? "Неделя" : "День") + " • " + earned + "/" + limit + " эмикоинов",
                x, y + 32, palette.heading(), false);
        JsonArray array = data.getAsJsonArray(questKey);
        int row = 0;
        // Each quest needs claimed, title, progress and target fields, plus reward while
        // unclaimed. Rows are 24 pixels apart, starting 53 below the panel top.
        for (var element : array) {
            JsonObject quest = element.getAsJsonObject();
            boolean claimed = quest.get("claimed").getAsBoolean();
            String title = quest.get("title").getAsString();
            String progress = quest.get("progress").getAsInt()
                    + "/" + quest.get("target").getAsInt();
            graphics.text(font, (claimed ? "✓ " : "• ") + title,
                    x, y + 53 + row * 24,
                    claimed ? 0xFF88E5AB : palette.text(), false);
            String right = claimed ? "Готово"
                    : "+" + quest.get("reward").getAsInt() + " • " + progress;
            // Subtracting the text width right-aligns the status at the panel's right edge, x +
            // 220.
            graphics.text(font, right, x + 220 - font.width(right), y + 53 + row * 24,
                    claimed ? 0xFF88E5AB : palette.balance(), false);
            row++;
        }
    }
}
