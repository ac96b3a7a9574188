// Stand-in for Mojang's PoseStack: a stack of position and normal matrices, with real JOML maths.
package com.mojang.blaze3d.vertex;

import com.mojang.math.Axis;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionfc;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.push(new Pose(new Matrix4f(), new Matrix3f())); }

    public void pushPose() { poses.push(last().copy()); }

    public void popPose() {
        if (poses.size() == 1) throw new IllegalStateException("Pose stack underflow");
        poses.pop();
    }

    public Pose last() { return poses.peek(); }
    public boolean isEmpty() { return poses.size() == 1; }
    public int depth() { return poses.size(); }

    public void translate(float x, float y, float z) { last().pose.translate(x, y, z); }

    /**
     * A uniform negative scale leaves the normal matrix untouched here, while Mojang's flips it by
     * each factor's sign.
     */
    public void scale(float x, float y, float z) {
        last().pose.scale(x, y, z);
        if (x != y || y != z) last().normal.scale(1F / x, 1F / y, 1F / z);
    }

    public void rotate(Quaternionfc rotation) {
        last().pose.rotate(rotation);
        last().normal.rotate(rotation);
    }

    public void rotateDegrees(Axis axis, float degrees) { rotate(axis.rotationDegrees(degrees)); }

    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() { return pose; }
        public Matrix3f normal() { return normal; }
        public Pose copy() { return new Pose(new Matrix4f(pose), new Matrix3f(normal)); }
    }
}
