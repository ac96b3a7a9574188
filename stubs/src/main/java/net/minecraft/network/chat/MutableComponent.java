// Stand-in for Minecraft's MutableComponent: a literal with a style and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;

public final class MutableComponent implements Component {
    private final String text;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(Style added) {
        style = added.applyTo(style);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting formatting) {
        return withStyle(Style.EMPTY.withColor(formatting));
    }

    public List<Component> getSiblings() { return siblings; }

    @Override public Style getStyle() { return style; }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(text);
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
        Style own = style.applyTo(parent);
        if (!text.isEmpty()) {
            Optional<T> result = consumer.accept(own, text);
            if (result.isPresent()) return result;
        }
        for (Component sibling : siblings) {
            Optional<T> result = sibling.visit(consumer, own);
            if (result.isPresent()) return result;
        }
        return Optional.empty();
    }

    /**
     * Gives the plain text here; Minecraft's toString gives a debug form listing contents, style
     * and siblings.
     */
    @Override public String toString() { return getString(); }
}
