// Stand-in for Minecraft's Gui: the in-game overlay with chat and toasts.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.multiplayer.chat.ChatListener;

public class Gui {
    private final ChatComponent chat = new ChatComponent();
    /**
     * The game keeps the chat listener and toast manager on Minecraft, not on Gui.
     */
    private final ChatListener chatListener = new ChatListener(chat);
    private final ToastManager toastManager = new ToastManager();

    public ChatComponent getChat() { return chat; }
    public ChatListener chatListener() { return chatListener; }
    public ToastManager toastManager() { return toastManager; }
}
