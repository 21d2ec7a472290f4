/*
 * Draws the children into an offscreen layer, then draws the mask over them with DST_IN, so at
 * each pixel the children keep only as much alpha as the mask has there. The mask is rendered once
 * at the layout's size and reused until setMask or a size change clears it. With no mask, or
 * before layout, the children draw unmasked.
 */
package com.telrania.MenMustacheBeard.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

// Shows its children only where the mask drawable, stretched over the layout, is opaque
public class MaskableFrameLayout extends FrameLayout {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Drawable mask;
    private Bitmap maskBitmap;

    public MaskableFrameLayout(Context context) {
        this(context, null);
    }

    public MaskableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // DST_IN keeps the pixels already drawn, scaled by the mask's alpha; the mask's own colors
        // never show.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setMask(Drawable drawable) {
        mask = drawable;
        maskBitmap = null;
        invalidate();
    }

    // The mask drawn at the layout's size (null before a mask is set or the layout is sized)
    public Bitmap getMaskBitmap() {
        if (maskBitmap == null && mask != null && getWidth() > 0 && getHeight() > 0) {
            maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            mask.setBounds(0, 0, getWidth(), getHeight());
            mask.draw(new Canvas(maskBitmap));
        }
        return maskBitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The cached bitmap has the old size; the next draw renders it again at w by h.
        maskBitmap = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Bitmap m = getMaskBitmap();
        if (m == null) {
            super.dispatchDraw(canvas);
            return;
        }
        // The layer confines DST_IN to the children; drawing straight onto the canvas would also
        // cut away what the parent drew under this view.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.dispatchDraw(canvas);
        canvas.drawBitmap(m, 0, 0, maskPaint);
        canvas.restoreToCount(layer);
    }
}
