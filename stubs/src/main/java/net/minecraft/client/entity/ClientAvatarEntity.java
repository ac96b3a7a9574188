// Stand-in for Minecraft's ClientAvatarEntity: an avatar the client has a skin for.
package net.minecraft.client.entity;

import net.minecraft.world.entity.player.PlayerSkin;

public interface ClientAvatarEntity {
    PlayerSkin getSkin();
}
