// Stand-in for Minecraft's GuiGraphicsExtractor: records what a screen draws, so the console can print it.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Console;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class GuiGraphicsExtractor {
    private final List<String> drawn = new ArrayList<>();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private String tooltip;

    public List<String> drawn() { return drawn; }
    public String tooltip() { return tooltip; }
    public Matrix3x2fStack pose() { return pose; }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        drawn.add(String.format("fill %d,%d-%d,%d #%08X", x1, y1, x2, y2, color));
    }

    public void outline(int x, int y, int width, int height, int color) {
        drawn.add(String.format("outline %d,%d %dx%d #%08X", x, y, width, height, color));
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        drawn.add(String.format("text \"%s\" at %d,%d #%08X", Console.show(Component.literal(text)), x, y, color));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        drawn.add(String.format("text \"%s\" at %d,%d #%08X", Console.show(text), x, y, color));
    }

    /** Breaks the text into lines no wider than the width, at spaces where it can. */
    public void textWithWordWrap(Font font, Component text, int x, int y, int width, int color, boolean shadow) {
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            // A single word wider than the width stays whole on its line here; Minecraft's
            // splitter breaks such a word.
            if (line.length() > 0 && font.width(line + " " + word) > width) {
                text(font, line.toString(), x, y, color, shadow);
                y += font.lineHeight;
                line.setLength(0);
            }
            if (line.length() > 0) line.append(' ');
            line.append(word);
        }
        text(font, line.toString(), x, y, color, shadow);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        drawn.add(String.format("blit %s at %d,%d %dx%d (%s)", texture, x, y, width, height,
                Minecraft.getInstance().getTextureManager().exists(texture) ? "found" : "MISSING"));
    }

    public void item(ItemStack stack, int x, int y) {
        drawn.add(String.format("item %s at %d,%d", stack.getItem(), x, y));
    }

    /** An entity in a GUI box: its held items are submitted the way the entity renderer would. */
    public void entity(EntityRenderState state, float scale, Vector3f translation, Quaternionf rotation, Quaternionf camera,
                       int x1, int y1, int x2, int y2) {
        StringBuilder line = new StringBuilder(String.format("entity %s in %d,%d-%d,%d scale %.1f", state.getClass().getSimpleName(), x1, y1, x2, y2, scale));
        if (state instanceof LivingEntityRenderState living) line.append(String.format(" body %.1f", living.bodyRot));
        if (state instanceof ArmedEntityRenderState armed) {
            SubmitNodeCollector collector = new SubmitNodeCollector();
            armed.rightHandItemState.submit(new PoseStack(), collector, 0xF000F0, 0, 0);
            line.append(" holding ").append(armed.rightHandItemStack.getItem()).append(": ").append(collector.summary());
        }
        drawn.add(line.toString());
    }

    public void setTooltipForNextFrame(Component text, int x, int y) {
        tooltip = Console.show(text);
    }
}
