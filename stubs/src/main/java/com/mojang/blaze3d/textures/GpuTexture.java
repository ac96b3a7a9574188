// Stand-in for the GPU texture: a pixel grid that uploads are written into.
package com.mojang.blaze3d.textures;

/**
 * Unlike the game's texture, this stub keeps its pixels in a Java int array.
 */
public final class GpuTexture {
    private final String label;
    private final int width;
    private final int height;
    private final int[] pixels;

    public GpuTexture(String label, int width, int height) {
        this.label = label;
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public String label() { return label; }
    public int getWidth(int mipLevel) { return width >> mipLevel; }
    public int getHeight(int mipLevel) { return height >> mipLevel; }
    public int getPixel(int x, int y) { return pixels[y * width + x]; }
    public void setPixel(int x, int y, int color) { pixels[y * width + x] = color; }
}
