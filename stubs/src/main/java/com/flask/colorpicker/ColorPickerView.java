// Stand-in for the QuadFlask colour picker (com.flask.colorpicker, not served by any registry): a wheel of
// colour dots (hue round the wheel, saturation outwards, `density` rings; FLOWER dots grow outwards, CIRCLE dots
// are all one size) and a brightness strip below it. Touching a dot or the strip changes the selected colour.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the colour wheel and its own brightness strip in one view; the library keeps lightness in
 * a separate LightnessSlider view.
 */
public class ColorPickerView extends View {

    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] hsv = {0, 0, 1};
    private int alpha = 255;
    private WHEEL_TYPE wheelType = WHEEL_TYPE.FLOWER;
    private int density = 10;
    private float centerX;
    private float centerY;
    private float ringStep;
    private float stripTop;

    public ColorPickerView(Context context) {
        super(context);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setInitialColor(int color) {
        alpha = Color.alpha(color);
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public void setWheelType(WHEEL_TYPE wheelType) {
        this.wheelType = wheelType;
        invalidate();
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        invalidate();
    }

    public int getSelectedColor() {
        return Color.HSVToColor(alpha, hsv);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (280 * getResources().getDisplayMetrics().density), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width + width / 6, heightMeasureSpec));
    }

    private void measureWheel() {
        float stripHeight = getWidth() / 8f;
        float side = Math.max(0, Math.min(getWidth(), getHeight() - stripHeight * 4 / 3));
        centerX = getWidth() / 2f;
        centerY = side / 2;
        // the outer ring's dots (radius up to half a step) end at the edge of the square
        ringStep = side / 2 / (density - 0.5f);
        stripTop = getHeight() - stripHeight;
    }

    private float dotRadius(int ring) {
        if (wheelType == WHEEL_TYPE.CIRCLE) {
            return ringStep * 0.4f;
        }
        return ringStep * (0.15f + 0.35f * ring / (density - 1));
    }

    private int dotCount(int ring) {
        return ring == 0 ? 1 : Math.max(6, (int) (2 * Math.PI * ring * ringStep / (2.4f * dotRadius(ring))));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        measureWheel();
        float[] dotHsv = {0, 0, hsv[2]};
        for (int ring = 0; ring < density; ring++) {
            int count = dotCount(ring);
            dotHsv[1] = ring / (float) (density - 1);
            for (int i = 0; i < count; i++) {
                dotHsv[0] = i * 360f / count;
                double angle = Math.toRadians(dotHsv[0]);
                paint.setColor(Color.HSVToColor(dotHsv));
                canvas.drawCircle(centerX + (float) (ring * ringStep * Math.cos(angle)),
                        centerY + (float) (ring * ringStep * Math.sin(angle)), dotRadius(ring), paint);
            }
        }
        markPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        double angle = Math.toRadians(hsv[0]);
        float radius = hsv[1] * (density - 1) * ringStep;
        canvas.drawCircle(centerX + (float) (radius * Math.cos(angle)), centerY + (float) (radius * Math.sin(angle)),
                dotRadius(Math.round(hsv[1] * (density - 1))) + markPaint.getStrokeWidth(), markPaint);
        paint.setShader(new LinearGradient(0, 0, getWidth(), 0, Color.BLACK,
                Color.HSVToColor(new float[]{hsv[0], hsv[1], 1}), Shader.TileMode.CLAMP));
        canvas.drawRect(0, stripTop, getWidth(), getHeight(), paint);
        paint.setShader(null);
        float x = hsv[2] * getWidth();
        canvas.drawRect(x - markPaint.getStrokeWidth(), stripTop, x + markPaint.getStrokeWidth(), getHeight(),
                markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        measureWheel();
        float x = event.getX();
        float y = event.getY();
        if (y >= stripTop) {
            hsv[2] = Math.max(0, Math.min(1, x / getWidth()));
        } else if (ringStep > 0) {
            int ring = Math.min(density - 1, Math.round((float) Math.hypot(x - centerX, y - centerY) / ringStep));
            int count = dotCount(ring);
            double degrees = Math.toDegrees(Math.atan2(y - centerY, x - centerX));
            hsv[0] = (Math.round((degrees + 360) % 360 * count / 360) % count) * 360f / count;
            hsv[1] = ring / (float) (density - 1);
        }
        // Nothing is notified of the new colour here, whereas the library's view calls its
        // colour-changed and colour-selected listeners.
        invalidate();
        return true;
    }
}
