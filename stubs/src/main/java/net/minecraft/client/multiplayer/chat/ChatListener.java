// Stand-in for Minecraft's ChatListener: hands server messages to chat, through Fabric's message event.
package net.minecraft.client.multiplayer.chat;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

public final class ChatListener {
    private final ChatComponent chat;

    public ChatListener(ChatComponent chat) { this.chat = chat; }

    public void handleSystemMessage(Component message, boolean overlay) {
        Component shown = ClientReceiveMessageEvents.MODIFY_GAME.invoker().modifyReceivedGameMessage(message, overlay);
        // Overlay text is dropped here; Minecraft shows it above the hotbar.
        if (!overlay) chat.addMessage(shown);
    }
}
