package xyz.tornedor.cosmetics.client;

import org.joml.Quaternionf;

public final class AuraPreviewTransform {
    // Дополнительный наклон сцены при предпросмотре ауры.
    private static final float AURA_SCENE_PITCH = (float) Math.toRadians(24D);
    private AuraPreviewTransform() {}
    public static Quaternionf pose() {
        // Базовый поворот на 180° вокруг оси Z.
        Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI);
        // Pitch applies only while an aura preview is active. 24° is about 0.419 radians.
        if (AmiCosmeticsClient.previewAuraId != null) rotation.rotateX(AURA_SCENE_PITCH);
        return rotation;
    }
}
