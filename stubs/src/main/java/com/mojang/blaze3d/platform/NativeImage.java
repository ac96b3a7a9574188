// Stand-in for Mojang's NativeImage: an ARGB pixel buffer read from real PNG bytes.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    /**
     * The clear flag is ignored and pixels always start at 0, since a new int array is zeroed;
     * Mojang's image zero-fills its native memory only when this flag is true.
     */
    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage read(InputStream stream) throws IOException {
        BufferedImage image = ImageIO.read(stream);
        if (image == null) throw new IOException("Not a PNG image");
        NativeImage result = new NativeImage(image.getWidth(), image.getHeight(), false);
        image.getRGB(0, 0, result.width, result.height, result.pixels, 0, result.width);
        return result;
    }

    public static NativeImage read(byte[] bytes) throws IOException {
        return read(new ByteArrayInputStream(bytes));
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }

    public int getPixel(int x, int y) {
        check(x, y);
        return pixels[y * width + x];
    }

    public void setPixel(int x, int y, int color) {
        check(x, y);
        pixels[y * width + x] = color;
    }

    public void copyRect(NativeImage target, int sourceX, int sourceY, int targetX, int targetY, int width, int height,
                         boolean flipX, boolean flipY) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int color = getPixel(sourceX + x, sourceY + y);
                target.setPixel(targetX + (flipX ? width - 1 - x : x), targetY + (flipY ? height - 1 - y : y), color);
            }
        }
    }

    public boolean isClosed() { return pixels == null; }

    @Override public void close() { pixels = null; }

    private void check(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        if (x < 0 || y < 0 || x >= width || y >= height) throw new IllegalArgumentException("(" + x + ", " + y + ") outside " + width + "x" + height);
    }
}
