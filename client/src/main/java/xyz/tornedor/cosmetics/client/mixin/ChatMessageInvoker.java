/*
 * Exposes ChatComponent's addMessage through a Mixin invoker, so a message can be added to chat
 * with an explicit signature, source and tag.
 */
package xyz.tornedor.cosmetics.client.mixin;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.chat.GuiMessageSource;
import net.minecraft.client.multiplayer.chat.GuiMessageTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(ChatComponent.class)
public interface ChatMessageInvoker {
    /**
     * Callers cast a ChatComponent to this interface; the target must match addMessage with these
     * four parameter types.
     */
    @Invoker("addMessage")
    void amicosmetics$addMessage(Component message, MessageSignature signature, GuiMessageSource source, GuiMessageTag tag);
}
