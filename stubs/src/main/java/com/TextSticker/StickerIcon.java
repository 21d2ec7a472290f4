// Stand-in for the com.TextSticker sticker library (not served by any registry): an icon drawn on one corner of
// the selected sticker (position 0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom) that runs its event.
package com.TextSticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class StickerIcon {
    final Drawable drawable;
    final int position;
    StickerIconEvent iconEvent;
    float x;
    float y;

    public StickerIcon(Drawable drawable, int position) {
        this.drawable = drawable;
        this.position = position;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    void draw(Canvas canvas, float radius) {
        drawable.setBounds((int) (x - radius), (int) (y - radius), (int) (x + radius), (int) (y + radius));
        drawable.draw(canvas);
    }

    boolean isHit(float touchX, float touchY, float radius) {
        return Math.hypot(touchX - x, touchY - y) <= radius;
    }
}
