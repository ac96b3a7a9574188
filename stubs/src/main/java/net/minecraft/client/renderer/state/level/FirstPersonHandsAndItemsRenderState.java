// Stand-in for Minecraft's FirstPersonHandsAndItemsRenderState: the items of both first-person hands.
package net.minecraft.client.renderer.state.level;

import net.minecraft.client.renderer.item.ItemStackRenderState;

public class FirstPersonHandsAndItemsRenderState {
    public final ItemStackRenderState mainHandItem = new ItemStackRenderState();
    public final ItemStackRenderState offHandItem = new ItemStackRenderState();
}
