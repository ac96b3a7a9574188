// Stand-in for Mojang's CommandEncoder: copies image pixels into a GPU texture.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.textures.GpuTexture;

public final class CommandEncoder {
    /**
     * mipLevel and depthOrLayer are ignored here; every write lands in the texture's single base
     * grid.
     */
    public void writeToTexture(GpuTexture texture, NativeImage image, int mipLevel, int depthOrLayer, int x, int y) {
        for (int row = 0; row < image.getHeight(); row++)
            for (int column = 0; column < image.getWidth(); column++)
                texture.setPixel(x + column, y + row, image.getPixel(column, row));
    }
}
