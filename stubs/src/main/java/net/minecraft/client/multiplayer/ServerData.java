// Stand-in for Minecraft's ServerData: the entry of the server being played on.
package net.minecraft.client.multiplayer;

public final class ServerData {
    public String name;
    public String ip;

    public ServerData(String name, String ip) {
        this.name = name;
        this.ip = ip;
    }
}
