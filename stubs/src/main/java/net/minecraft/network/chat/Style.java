// Stand-in for Minecraft's Style: colour, boldness and font of a piece of text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(ChatFormatting color, Boolean bold, FontDescription font) {
    public static final Style EMPTY = new Style(null, null, null);

    public Style withColor(ChatFormatting color) { return new Style(color, bold, font); }
    public Style withBold(Boolean bold) { return new Style(color, bold, font); }
    public Style withFont(FontDescription font) { return new Style(color, bold, font); }

    /** Fields set here win; unset ones come from the parent. */
    public Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                font != null ? font : parent.font);
    }

    public boolean isEmpty() { return equals(EMPTY); }
}
