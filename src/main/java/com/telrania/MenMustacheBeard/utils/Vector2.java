/*
 * Mutable float 2D vector with in-place set and add, its length, and the signed angle between two
 * vectors.
 */
package com.telrania.MenMustacheBeard.utils;

public class Vector2 {
    private float x, y;

    public Vector2() {
    }

    public Vector2(float x, float y) {
        set(x, y);
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void add(Vector2 other) {
        x += other.x;
        y += other.y;
    }

    public float length() {
        return (float) Math.hypot(x, y);
    }

    // Signed angle in radians turning from a to b, in (-PI, PI]
    public static float angleBetween(Vector2 a, Vector2 b) {
        // The difference of the two directions lies in [-2PI, 2PI] and is wrapped once; e.g.
        // a=(0,-1) at -PI/2 and b=(-1,0) at PI give 3PI/2, which becomes -PI/2.
        double angle = Math.atan2(b.y, b.x) - Math.atan2(a.y, a.x);
        if (angle > Math.PI) angle -= 2 * Math.PI;
        else if (angle <= -Math.PI) angle += 2 * Math.PI;
        return (float) angle;
    }
}
