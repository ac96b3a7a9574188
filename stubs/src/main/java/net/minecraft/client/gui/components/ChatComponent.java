// Stand-in for Minecraft's ChatComponent: the chat lines shown, printed as they are added.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.chat.GuiMessageSource;
import net.minecraft.client.multiplayer.chat.GuiMessageTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;

public class ChatComponent {
    private final List<Component> lines = new ArrayList<>();

    public void addMessage(Component message) {
        addMessage(message, null, GuiMessageSource.SYSTEM_SERVER, GuiMessageTag.system());
    }

    private void addMessage(Component message, MessageSignature signature, GuiMessageSource source, GuiMessageTag tag) {
        // Every line is kept and also printed; Minecraft's ChatComponent caps its history, and
        // here the signature, source and tag are ignored.
        lines.add(message);
        System.out.println("[chat] " + net.minecraft.client.main.Console.show(message));
    }

    public List<Component> lines() { return List.copyOf(lines); }
}
