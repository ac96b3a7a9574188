// Stand-in for Minecraft's Component: styled text made of a literal and its siblings.
package net.minecraft.network.chat;

import java.util.Optional;

public interface Component {
    String getString();

    MutableComponent copy();

    Style getStyle();

    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent);

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}
