// Stand-in for Minecraft's SystemToast: a titled message toast, one per id.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

public final class SystemToast implements Toast {
    private final SystemToastId id;
    private Component title;
    private Component message;

    private SystemToast(SystemToastId id, Component title, Component message) {
        this.id = id;
        this.title = title;
        this.message = message;
    }

    /** A toast with the same id already shown gets the new text instead of a second toast. */
    public static void addOrUpdate(ToastManager manager, SystemToastId id, Component title, Component message) {
        SystemToast existing = manager.getToast(SystemToast.class, id);
        if (existing == null) {
            manager.addToast(new SystemToast(id, title, message));
            System.out.println("[toast] " + title.getString() + " | " + message.getString());
        } else {
            // Only the text changes here; Minecraft's SystemToast also restarts the toast's
            // display time when updated.
            existing.title = title;
            existing.message = message;
            System.out.println("[toast updated] " + title.getString() + " | " + message.getString());
        }
    }

    public Component title() { return title; }
    public Component message() { return message; }
    @Override public Object getToken() { return id; }

    public static final class SystemToastId {
    }
}
