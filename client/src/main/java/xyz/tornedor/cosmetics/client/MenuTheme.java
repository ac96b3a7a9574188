/*
 * Holds the menu colour palettes and the index of the active one, which persists as a plain
 * integer in config/amicosmetics-theme.txt. The index is read once when the class loads. next
 * advances it cyclically and writes it back, and current maps any stored value onto a valid
 * palette.
 */
package xyz.tornedor.cosmetics.client;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

public final class MenuTheme {
    /**
     * Arguments are positional and must follow the component order of Palette: name, then the 23
     * colours from backdrop to disabledText.
     */
    private static final Palette[] THEMES = {
            new Palette("Аметист", -300806627, -14870234, -14344147, -4425280, -11517861, -4421180,
                    -22032, -8821874, -279822, -1803558, -13620420, -11452316,
                    -12308145, -11979944, -12375240, -10137487, -7378020, -3574588,
                    -15121, -1120782, -2817, -19476, -7962479),
            new Palette("Океан", -301525988, -15719635, -15454662, -12007192, -14133912, -8791570,
                    -7868929, -13146760, -6427905, -11020557, -15255482, -14395286,
                    -14988450, -14856095, -12505800, -13605770, -11826790, -12272167,
                    -6492929, -1574145, -1, -5705217, -9072486),
            new Palette("Изумруд", -301525233, -15718627, -15256794, -11347831, -13802681, -8591704,
                    -7212617, -12816042, -5705019, -10297452, -14992082, -13935805,
                    -14528455, -14330307, -11915213, -13276339, -11693456, -11744643,
                    -5835837, -1376271, -1, -5048628, -8874361),
            new Palette("Уголь", -301463283, -15263456, -14671061, -23217, -11841703, -1920647,
                    -15749, -10459792, -15229, -21159, -13618372, -11973288,
                    -12764875, -11977680, -12047055, -10723221, -8946553, -1993911,
                    -13679, -1118481, -1, -13937, -8026224)
    };
    /**
     * Loaded during class initialisation, so a hand-edited file takes effect only at the next
     * start.
     */
    private static int index = load();

    private MenuTheme() {
    }

    public static Palette current() {
        // floorMod keeps any stored number in range. For example, with four palettes, 6 gives 2
        // and -1 gives 3, so a hand-edited or negative value never goes out of bounds.
        return THEMES[Math.floorMod(index, THEMES.length)];
    }

    public static void next() {
        // Cycles through the palettes and saves at once. With four palettes, index 3 becomes 0.
        index = (index + 1) % THEMES.length;
        save();
    }

    private static Path file() {
        return Minecraft.getInstance().gameDirectory.toPath()
                .resolve("config/amicosmetics-theme.txt");
    }

    /**
     * A missing file, a non-number or any other exception falls back to the first palette.
     */
    private static int load() {
        try {
            return Integer.parseInt(Files.readString(file(), StandardCharsets.UTF_8).trim());
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Creates the config folder first. Write failures are ignored, so the theme still changes for
     * the session but is not remembered.
     */
    private static void save() {
        try {
            Files.createDirectories(file().getParent());
            Files.writeString(file(), Integer.toString(index), StandardCharsets.UTF_8);
        } catch (Exception ignored) {
        }
    }

    /**
     * Each colour is a packed ARGB int, passed straight to graphics.fill and graphics.text.
     */
    public record Palette(String name, int backdrop, int side, int center, int accent, int divider, int heading,
                          int balance, int border, int hoverBorder, int selectedBorder, int button,
                          int hoverButton, int selectedButton, int accentButton, int dangerButton,
                          int topLine, int hoverTopLine, int stripe, int hoverStripe, int text,
                          int hoverText, int selectedText, int disabledText) {
    }
}
