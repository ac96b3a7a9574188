/*
 * Checks that chat lines and tab list names of titled players gain badge glyphs from the runtime
 * badge font around the player name. Lines without a whole, anchored name must pass through
 * unchanged. Chat goes through the game's chat command and comes back as plain text, with glyphs
 * shown as <U+...>; tab rows come from the tab command. Styled text is checked by walking a
 * component's segments with a proxy visitor. Bob is added to the example players so that an
 * untitled player is covered too.
 */
package xyz.tornedor.cosmetics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 11 and 12: title badges in chat and in the tab list (Alex 0/1, Mira 2/-1, Bob without a title). */
class TitleBadgesTest {
    static final String ALEX = "5f1e9a2c-3b7d-4c61-9a0e-2d4b8c6f1a01";

    @BeforeAll
    static void start() throws Exception {
        JsonObject state = Game.exampleState();
        state.getAsJsonArray("players").add(JsonParser.parseString(
                "{\"uuid\":\"5f1e9a2c-3b7d-4c61-9a0e-2d4b8c6f1a03\",\"name\":\"Bob\",\"x\":1,\"y\":0,\"z\":1}"));
        Game.start(state);
        Game.run("join localhost", "tick 2");
    }

    static String chat(String line) throws Exception {
        String out = Game.run("chat " + line);
        // Drops everything up to and including the 7-character "[chat] " marker, then trims
        // surrounding whitespace.
        return out.substring(out.indexOf("[chat] ") + 7).strip();
    }

    @Test
    void chatLineFromTitledPlayerGetsBadgesAroundTheName() throws Exception {
        // Alex gets U+E100 before and U+E104 after the name, and Mira gets only a prefix, also
        // with the » separator. Bob and unknown names come back exactly as sent.
        assertEquals("<<U+E100> Alex <U+E104>> hi", chat("<Alex> hi"));
        assertEquals("<U+E108> Mira » hey Alex", chat("Mira » hey Alex"));
        assertEquals("<Bob> hi", chat("<Bob> hi"));
        assertEquals("<Nobody> hi", chat("<Nobody> hi"));
    }

    @Test
    void tabListNamesGetAnimatedBadges() throws Exception {
        Object mira = Game.call(Game.call(Game.minecraft(), "getConnection"), "getPlayerInfo",
                UUID.fromString("5f1e9a2c-3b7d-4c61-9a0e-2d4b8c6f1a02"));
        // Mira's tab name is replaced with [VIP] Mira, checking that a custom display name still
        // gets the badge.
        Game.call(mira, "setTabListDisplayName", Game.call(Game.type("net.minecraft.network.chat.Component"), "literal", "[VIP] Mira"));
        Pattern alex = Pattern.compile("\\[tab] <U\\+E10([0-3])> Alex <U\\+E10[4-7]>\n");
        Set<String> frames = new HashSet<>();
        // At most 12 reads, 100 ms apart, so the prefix frame must change within about 1.2
        // seconds; the loop stops as soon as two frames have been seen.
        for (int i = 0; i < 12 && frames.size() < 2; i++) {
            String tab = Game.run("tab");
            Matcher matcher = alex.matcher(tab);
            assertTrue(matcher.find(), tab);
            frames.add(matcher.group(1));
            // Steve only gets a prefix, Mira's prefix frames run from E108 to E10B, and Bob's row
            // stays plain.
            assertTrue(Pattern.compile("\\[tab] <U\\+E10[0-3]> Steve\n").matcher(tab).find(), tab);
            assertTrue(Pattern.compile("\\[tab] <U\\+E10[89AB]> \\[VIP] Mira\n").matcher(tab).find(), tab);
            assertTrue(tab.contains("[tab] Bob\n"), tab);
            Thread.sleep(100);
        }
        assertEquals(2, frames.size(), "the glyph frame advances");
    }

    @Test
    void formatterNeedsAWholeNameAnchoredNearTheStart() throws Exception {
        // A longer name (Alex2) or a name inside a word (MrAlex) is not decorated, while an
        // underscore after the name does not block it. A line with no anchor after the name is
        // left alone.
        assertEquals("Alex2: hi", chat("Alex2: hi"));
        assertEquals("MrAlex: hi", chat("MrAlex: hi"));
        assertEquals("<U+E100> Alex <U+E104>_: hi", chat("Alex_: hi"));
        assertEquals("hi Alex", chat("hi Alex"));
        // The anchor may be 26 characters after the name, the name may start at index 100, the line be 512 long.
        String gap = "x".repeat(25);
        // Alex, a space and 25 x put the colon 26 characters after the end of the name, which
        // still passes; one more x makes 27, which fails.
        assertEquals("<U+E100> Alex <U+E104> " + gap + ": hi", chat("Alex " + gap + ": hi"));
        assertEquals("Alex " + gap + "x> hi", chat("Alex " + gap + "x> hi"));
        String lead = ".".repeat(99);
        // 99 dots and a space start the name at index 100; one more dot moves it to 101, and the
        // line is left alone.
        assertEquals("<U+E100> " + lead + " Alex <U+E104>: hi", chat(lead + " Alex: hi"));
        assertEquals("." + lead + " Alex: hi", chat("." + lead + " Alex: hi"));
        String tail = "y".repeat(506);
        // "Alex: " is 6 characters, so adding 506 gives 512; one more y makes 513, and the line is
        // left alone.
        assertEquals("<U+E100> Alex <U+E104>: " + tail, chat("Alex: " + tail));
        assertEquals("Alex: y" + tail, chat("Alex: y" + tail));
    }

    @Test
    void badgesKeepEachSegmentsStyle() throws Exception {
        Class<?> component = Game.type("net.minecraft.network.chat.Component");
        Class<?> style = Game.type("net.minecraft.network.chat.Style");
        Object empty = Game.field(style, "EMPTY");
        Object gold = Game.call(empty, "withColor", Game.field(Game.type("net.minecraft.ChatFormatting"), "GOLD"));
        Method withStyle = Game.type("net.minecraft.network.chat.MutableComponent").getMethod("withStyle", style);
        // The name is split over a gold line and its bold sibling; the suffix falls where the next sibling starts.
        Object line = withStyle.invoke(Game.call(component, "literal", "<Al"), gold);
        Game.call(line, "append", withStyle.invoke(Game.call(component, "literal", "ex"), Game.call(empty, "withBold", true)));
        Game.call(line, "append", Game.call(component, "literal", "> hi"));
        Class<?> formatter = Game.type("xyz.tornedor.cosmetics.client.TitleChatFormatter");
        // Expected order: the prefix badge in the runtime badges font, then a space with empty
        // style. After them come the name pieces, each keeping its own style, and another
        // empty-style space. Then the suffix badge, placed before the "> hi" sibling, which keeps
        // the parent's gold.
        assertEquals(List.of("< Style[color=GOLD, bold=null, font=null]",
                "\uE100 Style[color=null, bold=null, font=Resource[id=amicosmetics_runtime:badges]]",
                "  Style[color=null, bold=null, font=null]",
                "Al Style[color=GOLD, bold=null, font=null]",
                "ex Style[color=GOLD, bold=true, font=null]",
                "  Style[color=null, bold=null, font=null]",
                "\uE104 Style[color=null, bold=null, font=Resource[id=amicosmetics_runtime:badges]]",
                "> hi Style[color=GOLD, bold=null, font=null]"), segments(Game.call(formatter, "game", line), empty));
        // A name at the very end gets its suffix after the last segment.
        assertEquals("\uE100 hi Alex \uE104", Game.call(Game.call(formatter, "decorate",
                Game.call(component, "literal", "hi Alex"), UUID.fromString(ALEX), "Alex"), "getString"));
        // Overlay messages are left to the game.
        Object events = Game.field(Game.type("net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents"), "MODIFY_GAME");
        // With the overlay flag set to true, the MODIFY_GAME invoker returns the very same
        // component object.
        assertSame(line, Game.call(Game.call(events, "invoker"), "modifyReceivedGameMessage", line, true));
    }

    /**
     * Records each visited segment as its text followed by its style. Returning Optional.empty
     * keeps the visit going to the end.
     */
    static List<String> segments(Object text, Object emptyStyle) throws Exception {
        Class<?> consumer = Game.type("net.minecraft.network.chat.Component$StyledContentConsumer");
        List<String> out = new ArrayList<>();
        Object visitor = Proxy.newProxyInstance(consumer.getClassLoader(), new Class<?>[] {consumer}, (proxy, method, args) -> {
            out.add(args[1] + " " + args[0]);
            return Optional.empty();
        });
        Game.call(text, "visit", visitor, emptyStyle);
        return out;
    }
}
