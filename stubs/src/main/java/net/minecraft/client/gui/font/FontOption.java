// Stand-in for Minecraft's FontOption: options that switch font providers on or off.
package net.minecraft.client.gui.font;

import java.util.Set;
import java.util.function.Predicate;

public enum FontOption {
    UNIFORM, JAPANESE_VARIANTS;

    public static final class Filter {
        public static final Filter ALWAYS_PASS = new Filter(options -> true);
        private final Predicate<Set<FontOption>> test;

        private Filter(Predicate<Set<FontOption>> test) { this.test = test; }

        public boolean apply(Set<FontOption> options) { return test.test(options); }
    }
}
