// Stand-in for the com.TextSticker sticker library (not served by any registry): what a corner icon of the
// selected sticker does while it is pressed (StickerIcon.setIconEvent).
package com.TextSticker;

import android.view.MotionEvent;

public interface StickerIconEvent {
    default void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    default void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    void onActionUp(StickerView stickerView, MotionEvent event);
}
