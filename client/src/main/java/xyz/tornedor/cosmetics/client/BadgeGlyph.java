/*
 * Turns badge ids into single private-use characters drawn with a dedicated badge font, and maps
 * such characters back to ids. Each badge owns four consecutive codepoints, one per animation
 * frame. The shared count bounds valid ids in both directions.
 */
package xyz.tornedor.cosmetics.client;

import com.google.gson.JsonObject;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;

public final class BadgeGlyph {
    /**
     * Clamped by setCount to 20..256, so with four frames at most 1024 codepoints from FIRST are
     * used.
     */
    private static volatile int count = 20;
    private static final int FIRST = 0xE100;
    private static final int FRAMES = 4;
    private static final FontDescription FONT =
        new FontDescription.Resource(Identifier.fromNamespaceAndPath("amicosmetics_runtime", "badges"));
    private BadgeGlyph() {}

    public static Component component(int id) {
        // The frame changes every 190 ms and cycles 0 to 3: at 1000 ms, 1000/190 = 5 and 5 % 4 =
        // 1.
        return frame(id, (int) ((System.currentTimeMillis() / 190L) % FRAMES));
    }

    public static Component staticComponent(int id) {
        return frame(id, 0);
    }

    public static void setCount(int value) {
        count = Math.max(20, Math.min(256, value));
    }

    public static int badgeFromGlyph(int codepoint) {
        // Example: 0xE10B is offset 11, which gives badge 2; codepoints past the current count
        // give -1.
        if (codepoint < FIRST || codepoint >= FIRST + count * FRAMES) return -1;
        return (codepoint - FIRST) / FRAMES;
    }

    private static Component frame(int id, int frame) {
        if (id < 0 || id >= count) return Component.empty();
        return Component.literal(String.valueOf((char) (FIRST + id * FRAMES + frame)))
            .withStyle(Style.EMPTY.withFont(FONT));
    }

    public static int selected(JsonObject root, String key) {
        return root.has(key) ? root.get(key).getAsInt() : -1;
    }
}
