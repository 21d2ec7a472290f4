// Stand-in for the com.TextSticker sticker library (not served by any registry): icon event that mirrors the
// selected sticker top to bottom.
package com.TextSticker;

import android.view.MotionEvent;

public class FlipVerticalIconAction implements StickerIconEvent {
    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.flipCurrentSticker(false);
    }
}
