// Stand-in for Minecraft's GuiMessageTag: the marker beside a chat line.
package net.minecraft.client.multiplayer.chat;

public record GuiMessageTag(int indicatorColor, String text) {
    public static GuiMessageTag system() { return new GuiMessageTag(0xFF999999, "system"); }
}
