// Stand-in for Minecraft's MessageSignature: the signature bytes of a chat message.
package net.minecraft.network.chat;

public record MessageSignature(byte[] bytes) {
}
