// Stand-in for the host: Mojang's math Transformation (an affine transform as a matrix).
package com.mojang.math;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public final class Transformation {
    private static final Transformation IDENTITY = new Transformation(new Matrix4f());

    /**
     * Only a matrix is held here, where Mojang's Transformation also splits into translation,
     * rotations and scale.
     */
    private final Matrix4f matrix;

    public Transformation(Matrix4fc matrix) {
        this.matrix = matrix == null ? new Matrix4f() : new Matrix4f(matrix);
    }

    public static Transformation identity() {
        return IDENTITY;
    }

    public Transformation compose(Transformation other) {
        return new Transformation(new Matrix4f(matrix).mul(other.matrix));
    }

    /** NeoForge: the face direction this transformation turns the given one into. */
    public net.minecraft.core.Direction rotateTransform(net.minecraft.core.Direction facing) {
        org.joml.Vector3f normal = new org.joml.Vector3f(facing.getStepX(), facing.getStepY(), facing.getStepZ());
        matrix.transformDirection(normal);
        return net.minecraft.core.Direction.getNearest(normal.x(), normal.y(), normal.z());
    }

    /** NeoForge: this transformation, taken about the block centre instead of the origin. */
    public Transformation blockCenterToCorner() {
        return new Transformation(new Matrix4f().translation(0.5F, 0.5F, 0.5F).mul(matrix).translate(-0.5F, -0.5F, -0.5F));
    }

    public Matrix4f getMatrix() {
        return new Matrix4f(matrix);
    }

    public boolean isIdentity() {
        return matrix.equals(new Matrix4f());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Transformation t && t.matrix.equals(matrix);
    }

    @Override
    public int hashCode() {
        return matrix.hashCode();
    }
}
