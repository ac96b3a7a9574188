// Stand-in for Fabric API's ClientPlayNetworking: encodes and decodes payloads with the registered codecs.
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {}

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** True while connected to a server that listens on the channel, and the type has a serverbound codec. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        return connection != null && connection.getConnection().remoteChannels().contains(type.id())
                && PayloadTypeRegistry.serverboundPlay().codec(type.id()) != null;
    }

    public static void send(CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        StreamCodec<ByteBuf, CustomPacketPayload> codec = PayloadTypeRegistry.serverboundPlay().codec(id);
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (codec == null || connection == null) throw new IllegalStateException("Cannot send " + id);
        ByteBuf buffer = Unpooled.buffer();
        codec.encode(buffer, payload);
        connection.getConnection().sendCustom(id, buffer);
    }

    /** A frame from the server: decoded with the clientbound codec and handed to the receiver. */
    @SuppressWarnings("unchecked")
    public static void receive(Identifier channel, ByteBuf data) {
        StreamCodec<ByteBuf, CustomPacketPayload> codec = PayloadTypeRegistry.clientboundPlay().codec(channel);
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(channel);
        if (codec == null || handler == null) return;
        CustomPacketPayload payload = codec.decode(data);
        Minecraft client = Minecraft.getInstance();
        // The handler runs at once on the calling thread with a context offering only client();
        // Fabric runs play payload handlers on the client's main thread and its context offers
        // more.
        handler.receive(payload, () -> client);
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        Minecraft client();
    }
}
