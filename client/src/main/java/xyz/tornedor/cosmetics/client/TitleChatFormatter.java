/*
 * Adds a player's selected title badges around their name in incoming chat lines. game finds the
 * first online player whose whole name appears near the start of the message and is followed soon
 * by a chat separator. decorate reads that player's title from the cache and picks the prefix and
 * suffix glyph indexes. insertAt rebuilds the message's styled segments with the badges spliced in
 * at plain-text offsets.
 */
package xyz.tornedor.cosmetics.client;

import com.google.gson.JsonObject;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/** Ищет ник игрока в сообщении чата и добавляет к нему значки титула. */
public final class TitleChatFormatter {

    private TitleChatFormatter() {}

    public static Component game(Component message) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.getConnection() == null) return message;
        String raw = message.getString();
        // Messages longer than 512 characters are passed through without being scanned.
        if (raw.length() > 512) return message;
        for (PlayerInfo player : minecraft.getConnection().getOnlinePlayers()) {
            String name = player.getProfile().name();
            int index = raw.indexOf(name);
            // The name must start within the first 100 characters and must not be part of a longer
            // word.
            if (index < 0 || index > 100 || !nameBoundary(raw, index, name.length())) continue;
            int after = index + name.length();
            int colon = raw.indexOf(':', after);
            int altSuffix = raw.indexOf('>', after);
            int quote = raw.indexOf('»', after);
            // A ':', '>' or '»' must follow within 26 characters after the name. For example, in
            // "<abc> hi" the name ends at 4 and '>' sits at 4, a distance of 0, so the line is
            // treated as a chat line.
            boolean anchored = (colon >= after && colon - after <= 26)
                    || (altSuffix >= after && altSuffix - after <= 26)
                    || (quote >= after && quote - after <= 26);
            if (!anchored) continue;
            // The first online player that matches decides the result; later players are not
            // tried.
            return decorate(message, player.getProfile().id(), name);
        }
        return message;
    }

    public static Component decorate(Component message, UUID playerId, String name) {
        JsonObject title = AmiCosmeticsClient.titles.get(playerId);
        if (title == null) return message;
        int prefix = BadgeGlyph.selected(title, "prefixIndex");
        int suffix = BadgeGlyph.selected(title, "suffixIndex");
        // A negative index means no badge is selected in that slot; with neither slot selected the
        // message is left unchanged.
        if (prefix < 0 && suffix < 0) return message;
        String raw = message.getString();
        int index = raw.indexOf(name);
        if (index < 0 || !nameBoundary(raw, index, name.length())) return message;
        int prefixAt = 0;
        int angle = raw.indexOf('<');
        // The prefix goes just after a '<' that comes before the name, and otherwise at the start.
        // In "<abc> hi", prefixAt is 1 and suffixAt is 4.
        if (angle >= 0 && angle < index) prefixAt = angle + 1;
        return insertAt(message, prefix, prefixAt, suffix, index + name.length());
    }

    private static Component insertAt(Component source,
            int prefix, int prefixAt,
            int suffix, int suffixAt) {
        MutableComponent result = Component.empty();
        // Tracks the plain-text offset where each visited segment starts; it is held in an array
        // because the lambda cannot reassign a local.
        int[] offset = {0};
        source.visit((style, text) -> {
            int start = offset[0];
            int end = start + text.length();
            int cursor = 0;
            for (int position : new int[] {prefixAt, suffixAt}) {
                // A position equal to a segment's end is handled by the next segment, or after the
                // visit when it is the very end of the text.
                if (position < start || position >= end) continue;
                int local = position - start;
                if (local < cursor) continue;
                append(result, text.substring(cursor, local), style);
                cursor = local;
                // When both positions fall on the same offset, the prefix and the suffix are both
                // inserted there.
                if (position == prefixAt && prefix >= 0) {
                    result.append(BadgeGlyph.staticComponent(prefix)).append(Component.literal(" "));
                }
                if (position == suffixAt && suffix >= 0) {
                    result.append(Component.literal(" ")).append(BadgeGlyph.staticComponent(suffix));
                }
            }
            append(result, text.substring(cursor), style);
            offset[0] = end;
            // Returning empty keeps the visit going through every segment.
            return Optional.empty();
        }, Style.EMPTY);
        // Handles positions at the end of the whole text, such as a name that ends the message,
        // which no segment covers.
        if (prefixAt == offset[0] && prefix >= 0) {
            result.append(BadgeGlyph.staticComponent(prefix)).append(Component.literal(" "));
        }
        if (suffixAt == offset[0] && suffix >= 0) {
            result.append(Component.literal(" ")).append(BadgeGlyph.staticComponent(suffix));
        }
        return result;
    }

    private static void append(MutableComponent target, String text, Style style) {
        if (!text.isEmpty()) target.append(Component.literal(text).withStyle(style));
    }

    /**
     * Underscore is not a letter or digit, so "abc" does match inside "abc_x", but not inside
     * "xabc" or "abc1".
     */
    private static boolean nameBoundary(String raw, int index, int length) {
        return (index == 0 || !Character.isLetterOrDigit(raw.charAt(index - 1)))
                && (index + length == raw.length() || !Character.isLetterOrDigit(raw.charAt(index + length)));
    }
}
