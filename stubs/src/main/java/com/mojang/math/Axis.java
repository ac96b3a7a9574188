// Stand-in for Mojang's Axis: rotations about the positive and negative axes.
package com.mojang.math;

import org.joml.Quaternionf;

public interface Axis {
    Axis XP = radians -> new Quaternionf().rotationX(radians);
    Axis XN = radians -> new Quaternionf().rotationX(-radians);
    Axis YP = radians -> new Quaternionf().rotationY(radians);
    Axis YN = radians -> new Quaternionf().rotationY(-radians);
    Axis ZP = radians -> new Quaternionf().rotationZ(radians);
    Axis ZN = radians -> new Quaternionf().rotationZ(-radians);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) { return rotation((float) Math.toRadians(degrees)); }
}
