// Stand-in for Minecraft's Toast: a notice shown in the corner.
package net.minecraft.client.gui.components.toasts;

public interface Toast {
    Object getToken();
}
