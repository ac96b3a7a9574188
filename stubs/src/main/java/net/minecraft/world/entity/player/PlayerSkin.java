// Stand-in for Minecraft's PlayerSkin: the textures a player is drawn with.
package net.minecraft.world.entity.player;

import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;

public record PlayerSkin(ClientAsset.Texture body, ClientAsset.Texture cape, ClientAsset.Texture elytra,
                         PlayerModelType model, boolean secure) {
    public static PlayerSkin defaultSkin() {
        // Always wide Steve; the game picks a default skin from the UUID.
        return new PlayerSkin(new ClientAsset.ResourceTexture(Identifier.withDefaultNamespace("entity/player/wide/steve"),
                Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png")), null, null, PlayerModelType.WIDE, true);
    }
}
