// Stand-in for Minecraft's Player: an avatar with a profile and a game mode.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Player extends Avatar {
    private final GameProfile profile;
    private boolean spectator;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        setUUID(profile.id());
    }

    public GameProfile getGameProfile() { return profile; }
    @Override public Component getName() { return Component.literal(profile.name()); }
    /**
     * Reads a flag set by setSpectator; the game works it out from the player's game mode.
     */
    @Override public boolean isSpectator() { return spectator; }
    public void setSpectator(boolean spectator) { this.spectator = spectator; }
}
