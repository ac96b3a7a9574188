// Stand-in for Minecraft's AvatarRenderState: a player-shaped entity with its skin and cape.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.player.PlayerSkin;

public class AvatarRenderState extends ArmedEntityRenderState {
    public PlayerSkin skin = PlayerSkin.defaultSkin();
    public boolean showCape;
}
