package com.telrania.MenMustacheBeard.view;

import android.graphics.PointF;

public class Vector2D extends PointF {

    public Vector2D() {
        super();
    }

    /*
        Angle in degrees (-180..180] that turns vector1 onto vector2, clockwise positive on screen
     */
    public static float getAngle(Vector2D vector1, Vector2D vector2) {
        double angle = Math.toDegrees(Math.atan2(vector2.y, vector2.x) - Math.atan2(vector1.y, vector1.x));
        if (angle > 180) angle -= 360;
        else if (angle <= -180) angle += 360;
        return (float) angle;
    }
}
