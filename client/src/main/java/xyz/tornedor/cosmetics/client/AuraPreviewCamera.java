package xyz.tornedor.cosmetics.client;

import org.joml.Quaternionf;

public final class AuraPreviewCamera {
    private AuraPreviewCamera() {}

    /**
     * Returns a fresh instance on each call, so callers may rotate it freely.
     */
    public static Quaternionf camera() {
        // Единичный кватернион: камера предпросмотра без поворота.
        return new Quaternionf();
    }
}
