// Stand-in for Minecraft's ClientPacketListener: the play connection and the tab list it keeps.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.Connection;

public final class ClientPacketListener {
    private final Connection connection;
    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();

    public ClientPacketListener(Connection connection) { this.connection = connection; }

    public Connection getConnection() { return connection; }
    public Collection<PlayerInfo> getOnlinePlayers() { return players.values(); }
    public PlayerInfo getPlayerInfo(UUID id) { return players.get(id); }
    /**
     * Minecraft fills the tab list from player info packets, but this stub fills it only through
     * this call.
     */
    public void addPlayer(PlayerInfo info) { players.put(info.getProfile().id(), info); }
}
