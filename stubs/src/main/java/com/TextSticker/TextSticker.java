// Stand-in for the com.TextSticker sticker library (not served by any registry): a sticker showing text
// (StaticLayout with alignment) over an optional background drawable, with colour, size, fake bold, italic skew,
// underline, shadow, alpha and typeface. Its size is the measured text plus a margin.
package com.TextSticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextSticker extends Sticker {
    // the size panel sets progress + 100 (BackgroundsActivity sb_size), so new text starts at its smallest size
    private static final float DEFAULT_TEXT_SIZE = 100f;

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private Drawable drawable;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private StaticLayout layout;
    private int margin;
    private int textColor = Color.BLACK;
    private int alpha = 255;
    private float shadowRadius;

    public TextSticker(Context context) {
        paint.setTextSize(DEFAULT_TEXT_SIZE);
        updateLayout();
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable.mutate();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
        updateLayout();
    }

    public void setShadowRadius(float radius) {
        shadowRadius = radius;
    }

    public void setAlpha(int alpha) {
        this.alpha = Math.max(0, Math.min(255, alpha));
    }

    public void setBold(boolean bold) {
        paint.setFakeBoldText(bold);
        updateLayout();
    }

    public void setSkewX(float skewX) {
        paint.setTextSkewX(skewX);
        updateLayout();
    }

    public void setUnderline(boolean underline) {
        paint.setUnderlineText(underline);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public float getTextHeight() {
        return layout.getHeight();
    }

    // re-measures the text; the sticker keeps its centre where it was on the view
    public void updateLayout() {
        int oldWidth = getWidth();
        int oldHeight = getHeight();
        margin = (int) Math.ceil(paint.getTextSize() / 4);
        int width = Math.max(1, (int) Math.ceil(Layout.getDesiredWidth(text, paint)));
        layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width).setAlignment(alignment).build();
        if (oldWidth > 0) {
            matrix.preTranslate((oldWidth - getWidth()) / 2f, (oldHeight - getHeight()) / 2f);
        }
    }

    @Override
    public int getWidth() {
        return layout == null ? 0 : layout.getWidth() + 2 * margin;
    }

    @Override
    public int getHeight() {
        return layout == null ? 0 : layout.getHeight() + 2 * margin;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (drawable != null) {
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.setAlpha(alpha);
            drawable.draw(canvas);
        }
        paint.setColor(textColor);
        paint.setAlpha(Color.alpha(textColor) * alpha / 255);
        paint.setShadowLayer(shadowRadius, shadowRadius / 2, shadowRadius / 2, Color.argb(paint.getAlpha(), 0, 0, 0));
        canvas.translate(margin, margin);
        layout.draw(canvas);
    }
}
