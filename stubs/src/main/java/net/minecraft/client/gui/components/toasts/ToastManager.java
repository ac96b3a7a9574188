// Stand-in for Minecraft's ToastManager: the toasts on screen.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

public final class ToastManager {
    private final List<Toast> toasts = new ArrayList<>();

    /**
     * Kept outright; Minecraft queues toasts beyond its visible slots.
     */
    public void addToast(Toast toast) { toasts.add(toast); }

    public <T extends Toast> T getToast(Class<? extends T> type, Object token) {
        for (Toast toast : toasts) if (type.isInstance(toast) && toast.getToken().equals(token)) return type.cast(toast);
        return null;
    }

    public List<Toast> toasts() { return List.copyOf(toasts); }
}
