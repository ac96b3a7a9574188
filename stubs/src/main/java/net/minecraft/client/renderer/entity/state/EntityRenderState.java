// Stand-in for Minecraft's EntityRenderState: what an entity renderer needs of an entity for one frame.
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class EntityRenderState {
    public int id;
    public double x, y, z;
    public float ageInTicks;
    public float boundingBoxWidth, boundingBoxHeight;
    public boolean isInvisible;
    public double distanceToCameraSq;
    public int outlineColor;
    public boolean displayFireAnimation;
    public int lightCoords = 0xF000F0;
    public Component nameTag;
    public Component scoreText;
    public final List<Float> shadowPieces = new ArrayList<>();
}
