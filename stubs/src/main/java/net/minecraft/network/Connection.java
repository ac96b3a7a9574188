// Stand-in for Minecraft's Connection: carries plugin-channel frames to the server this client joined.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.util.Set;

import net.minecraft.resources.Identifier;

public final class Connection {
    private final Remote remote;

    public Connection(Remote remote) { this.remote = remote; }

    public void sendCustom(Identifier channel, ByteBuf data) { remote.receive(channel, data); }

    /** The plugin channels the server said it listens on. */
    public Set<Identifier> remoteChannels() { return remote.channels(); }

    /** The server end of the connection. */
    public interface Remote {
        Set<Identifier> channels();

        void receive(Identifier channel, ByteBuf data);
    }
}
