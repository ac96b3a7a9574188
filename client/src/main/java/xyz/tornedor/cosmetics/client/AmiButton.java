package xyz.tornedor.cosmetics.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Кнопка в стилистике меню AmiCosmetics: заливка и обводка по тону, тонкая внутренняя рамка,
 * штрихи по углам и центрированный текст, который обрезается с многоточием, чтобы не заходить на рамку.
 *
 * <p>Иконка (опционально): {@code Builder.icon(name)} рисует 24×24 PNG из
 * {@code assets/amicosmetics/textures/gui/icons/<name>.png} слева от текста этикетки.
 *
 * <p>Художественный вариант (опционально): {@code Builder.art(name, w, h)} использует готовые текстуры
 * {@code <name>_normal.png}, {@code _hover.png}, {@code _selected.png} и {@code _disabled.png}
 * вместо построения рамки/заливки программно. Диспетчеризация:
 *
 * <ul>
 *   <li>{@code Tone.SELECTED} → {@code _selected.png}</li>
 *   <li>наведение             → {@code _hover.png}</li>
 *   <li>иначе                 → {@code _normal.png} (активна) или {@code _disabled.png} (неактивна)</li>
 * </ul>
 */
public final class AmiButton extends Button {

    /** Тон кнопки — определяет цвет заливки и границы. */
    public enum Tone { NORMAL, ACCENT, SELECTED, DANGER, QUEST }

    private final Tone tone;
    private final Identifier icon;
    /** «Базовое» имя полиграфии. {@code null} = построенная во время выполнения рамка/заливка. */
    private final String art;
    private final int artW, artH;

    private AmiButton(int x, int y, int w, int h, Component message, OnPress onPress, Tone tone,
                       String iconName, String art, int artW, int artH) {
        // The narration supplier returns the default narration unchanged.
        super(x, y, w, h, message, onPress, supplier -> supplier.get());
        this.tone = tone;
        // The icon identifier is built once here. A null name leaves icon null, and null is what
        // turns off all icon layout below.
        this.icon = iconName == null ? null
                : Identifier.fromNamespaceAndPath("amicosmetics",
                        "textures/gui/icons/" + iconName + ".png");
        this.art = art;
        this.artW = artW;
        this.artH = artH;
    }

    public static Builder make(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        MenuTheme.current();
        // Hover counts only for active buttons, so a disabled button never gets the hover colours.
        boolean hover = this.active && this.isHoveredOrFocused();
        int x = this.getX(), y = this.getY(), w = this.getWidth(), h = this.getHeight();
        boolean selected = this.tone == Tone.SELECTED;

        // ─── полиграфия ─────────────────────────────────────────────────────
        if (art != null) {
            // Приоритет: SELECTED > HOVER > (active ? NORMAL : DISABLED).
            String state = selected   ? "selected"
                         : hover      ? "hover"
                         : active     ? "normal"
                         :               "disabled";
            // Пути с префиксом `sketch/` лежат прямо в textures/gui/, остальные — в textures/gui/labels/.
            String folder = art.startsWith("sketch/") ? "textures/gui/" : "textures/gui/labels/";
            Identifier tex = Identifier.fromNamespaceAndPath("amicosmetics",
                    folder + art + "_" + state + ".png");
            // The texture of artW×artH is stretched over the whole w×h button. The early return
            // means art buttons never draw the label text or the icon.
            g.blit(RenderPipelines.GUI_TEXTURED, tex, x, y, 0, 0, w, h, artW, artH, artW, artH);
            return;
        }

        int fill, border;
        // A SELECTED button keeps its tone colours even when inactive, and only non-selected
        // inactive buttons turn grey.
        if (!active && !selected) {
            fill = 0xFF18202A;
            border = 0xFF43515F;
        } else if (hover) {
            fill = 0xFF17384C; border = 0xFF73D8F1;
        } else {
            fill = switch (tone) {
                case ACCENT -> 0xFF26234A;
                case SELECTED -> 0xFF10445D;
                case DANGER -> 0xFF4B2435;
                case QUEST -> 0xFF6B481C;
                default -> 0xFF0D1D2C;
            };
            border = switch (tone) {
                case SELECTED -> 0xFF55DCFF;
                case DANGER -> 0xFFC46679;
                case QUEST -> 0xFFFFBD45;
                default -> 0xFF46677D;
            };
        }

        // Заливка + обводка + тонкая внутренняя рамка
        g.fill(x, y, x + w, y + h, fill);
        g.outline(x, y, w, h, border);
        // The inner frame is skipped on small buttons, where a 2 px inset would collapse.
        if (w > 30 && h > 14) g.outline(x + 2, y + 2, w - 4, h - 4, 0xFF172636);
        // Короткие штрихи у четырёх углов рамки
        int chamfer = (hover || selected) ? 0xFF74DEF7 : 0xFF668BA1;
        g.fill(x + 3, y + 2, x + 12, y + 3, chamfer);
        g.fill(x + w - 12, y + 2, x + w - 3, y + 3, chamfer);
        g.fill(x + 3, y + h - 3, x + 9, y + h - 2, chamfer);
        g.fill(x + w - 9, y + h - 3, x + w - 3, y + h - 2, chamfer);
        if (selected || tone == Tone.ACCENT || tone == Tone.QUEST) {
            g.fill(x + 1, y + 2, x + 4, y + h - 1, tone == Tone.QUEST ? 0xFFFFBD45 : 0xFF49CAE8);
        }

        Font font = Minecraft.getInstance().font;
        Component shown = this.getMessage();
        // The icon shrinks with height and is capped at 16 px. For example, h=20 gives 13 px, plus
        // 6 px of spacing.
        int iconPx = icon == null ? 0 : Math.min(16, h - 7);
        int iconSpace = iconPx == 0 ? 0 : iconPx + 6;

        // Обрезаем текст с многоточием, чтобы он не лез на рамку/иконку.
        // Если строка начинается с глифа нашивки, отделяем его и сохраняем при обрезке.
        if (font.width(shown) > w - 14 - iconSpace) {
            String src = shown.getString();
            // A leading badge glyph is kept whole while only the text after it is trimmed.
            int leadingBadge = src.isEmpty() ? -1 : BadgeGlyph.badgeFromGlyph(src.codePointAt(0));
            if (leadingBadge >= 0) {
                String body = src.substring(1);
                Component badge = BadgeGlyph.component(leadingBadge);
                // Characters are dropped one at a time from the end. If the body runs out, the
                // result is badge plus "…" even when that still overflows.
                while (!body.isEmpty() && font.width(badge) + font.width(body + "…") > w - 14 - iconSpace) {
                    body = body.substring(0, body.length() - 1);
                }
                shown = Component.empty().append(badge).append(Component.literal(body + "…"));
            } else {
                // If everything is trimmed away, the label becomes just "…".
                while (!src.isEmpty() && font.width(src + "…") > w - 14 - iconSpace) {
                    src = src.substring(0, src.length() - 1);
                }
                shown = Component.literal(src + "…");
            }
        }

        // Цвет текста: по тону по умолчанию, при наведении — ярче
        int textColor = (!active && tone != Tone.SELECTED) ? 0xFF7F8B96
                : tone == Tone.QUEST ? 0xFFFFEDBD
                : hover ? 0xFFFFFFFF
                : tone == Tone.SELECTED ? 0xFFC9F5FF
                : 0xFFE2EDF3;

        // «действие  •  значение» → левое, правое значение выровнено по правому краю рамки.
        String raw = shown.getString();
        // The separator is two spaces, a bullet and two spaces, which is why the right part starts
        // at sep + 5. It runs on the possibly truncated text, so a cut separator falls back to
        // centred text.
        int sep = raw.indexOf("  •  ");
        // sep > 0 requires a non-empty left part. The split layout is used only without an icon
        // and only when wider than 180 px.
        if (icon == null && sep > 0 && w > 180) {
            String left = raw.substring(0, sep), right = raw.substring(sep + 5);
            // (h - 8) / 2 centres an 8 px text line; for h=20 the text starts at y+6.
            g.text(font, Component.literal(left), x + 12, y + (h - 8) / 2, textColor, false);
            // These status words are drawn green, and "куплено" also gets a check mark before its
            // width is measured for right alignment.
            int rightColor = (right.equals("куплено") || right.equals("снять") || right.equals("надеть"))
                    ? 0xFF8FD8B0 : textColor;
            if (right.equals("куплено")) right = "✓  " + right;
            g.text(font, Component.literal(right), x + w - 12 - font.width(right), y + (h - 8) / 2, rightColor, false);
            return;
        }

        // With an icon on the left, the text is centred in the space right of it.
        int tx = x + iconSpace + (w - iconSpace - font.width(shown)) / 2;

        if (icon != null) {
            int iy = y + (h - iconPx) / 2;
            // The icon inset is clamped to 7..12 px. For example, h=20 and iconPx 13 give 3 + 5 =
            // 8.
            int ix = x + Math.max(7, Math.min(12, (h - iconPx) / 2 + 5));
            g.fill(ix - 2, iy - 2, ix + iconPx + 2, iy + iconPx + 2, 0xAA07111D);
            // The 24×24 source is scaled down to iconPx.
            g.blit(RenderPipelines.GUI_TEXTURED, icon, ix, iy, 0, 0, iconPx, iconPx, 24, 24, 24, 24);
        }
        g.text(font, shown, tx, y + (h - 8) / 2, textColor, false);
    }

    public static final class Builder {
        private final Component label;
        private final OnPress onPress;
        private int x, y;
        private int width = 150, height = 20;
        private Tone tone = Tone.NORMAL;
        private String icon;
        private String art;
        private int artW = 170, artH = 25;

        private Builder(Component label, OnPress onPress) {
            this.label = label;
            this.onPress = onPress;
        }

        public Builder pos(int x, int y) { this.x = x; this.y = y; return this; }
        public Builder size(int w, int h) { this.width = w; this.height = h; return this; }
        public Builder tone(Tone tone) { this.tone = tone; return this; }

        /** Имя 24×24 PNG в {@code gui/icons/<name>.png}. {@code null} = без иконки. */
        public Builder icon(String name) { this.icon = name; return this; }
        /** Базовое имя полиграфии в {@code gui/labels/} (или путь {@code sketch/...} от {@code gui/}) с суффиксами
         *  состояний {@code _normal.png} / {@code _hover.png} / {@code _selected.png} / {@code _disabled.png}.
         *  Передача {@code null} возвращает к программной отрисовке рамки/заливки. {@code textureW×textureH} —
         *  размер текстуры, которая растягивается на всю кнопку. */
        public Builder art(String name, int textureW, int textureH) {
            this.art = name; this.artW = textureW; this.artH = textureH; return this;
        }

        public AmiButton build() {
            return new AmiButton(x, y, width, height, label, onPress, tone, icon, art, artW, artH);
        }
    }
}
