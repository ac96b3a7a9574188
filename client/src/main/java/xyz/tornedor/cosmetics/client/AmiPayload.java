/*
 * Wraps one UTF-8 JSON string as a raw byte payload for the channel registered by the client
 * initializer; the json helpers convert in each direction.
 */
package xyz.tornedor.cosmetics.client;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record AmiPayload(byte[] data) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<AmiPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("amicosmetics", "main"));
    public static final StreamCodec<ByteBuf, AmiPayload> CODEC = new StreamCodec<>() {
        @Override
        public AmiPayload decode(ByteBuf buffer) {
            // No length prefix is read, so the payload takes every remaining byte of the packet
            // body.
            byte[] bytes = new byte[buffer.readableBytes()];
            buffer.readBytes(bytes);
            return new AmiPayload(bytes);
        }

        @Override
        public void encode(ByteBuf buffer, AmiPayload payload) {
            // Raw bytes without a length, matching decode, which reads to the end of the buffer.
            buffer.writeBytes(payload.data);
        }
    };

    public static AmiPayload json(String json) {
        return new AmiPayload(json.getBytes(StandardCharsets.UTF_8));
    }

    public String json() {
        return new String(data, StandardCharsets.UTF_8);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
