// Stand-in for Mojang's GpuDevice: hands out command encoders.
package com.mojang.blaze3d.systems;

public final class GpuDevice {
    public CommandEncoder createCommandEncoder() { return new CommandEncoder(); }
}
