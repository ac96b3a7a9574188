// Stand-in for Minecraft's AbstractClientPlayer: a player as the client sees it.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;

public abstract class AbstractClientPlayer extends Player implements ClientAvatarEntity {
    private final PlayerSkin skin = PlayerSkin.defaultSkin();

    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }

    /**
     * Always the default skin; Minecraft's comes from the player's tab list entry.
     */
    @Override public PlayerSkin getSkin() { return skin; }
}
