/*
 * Reads Gui's private chatListener field through a Mixin accessor; callers cast a Gui instance to
 * this interface.
 */
package xyz.tornedor.cosmetics.client.mixin;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.chat.ChatListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Gui.class)
public interface GuiChatAccessor { @Accessor("chatListener") ChatListener amicosmetics$getChatListener(); }
