// Stand-in for Minecraft's Screen: a full-window menu that keeps its widgets and routes the mouse to them.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }
    public List<AbstractWidget> widgets() { return List.copyOf(widgets); }

    /** Called by the game when the screen is shown or resized: widgets are built anew. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
    }

    protected void init() {}

    protected void rebuildWidgets() {
        clearWidgets();
        init();
    }

    public void tick() {}

    public void removed() {}

    public void onClose() { minecraft.setScreenAndShow(null); }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        widgets.clear();
        focused = null;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : List.copyOf(widgets)) widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (AbstractWidget widget : List.copyOf(widgets)) {
            if (widget.mouseClicked(event, doubleClick)) {
                focused = widget;
                return true;
            }
        }
        return false;
    }

    /**
     * Drags never reach a widget here, while Minecraft's Screen forwards a left-button drag to the
     * focused widget.
     */
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) { return false; }

    public boolean mouseReleased(MouseButtonEvent event) {
        // Focus is dropped on release and no widget hears it, unlike Minecraft, where focus stays.
        focused = null;
        return false;
    }
}
