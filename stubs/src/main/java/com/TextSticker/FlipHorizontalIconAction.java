// Stand-in for the com.TextSticker sticker library (not served by any registry): icon event that mirrors the
// selected sticker left to right.
package com.TextSticker;

import android.view.MotionEvent;

public class FlipHorizontalIconAction implements StickerIconEvent {
    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.flipCurrentSticker(true);
    }
}
