// Stand-in for the com.TextSticker sticker library (not served by any registry): icon event that deletes the
// selected sticker.
package com.TextSticker;

import android.view.MotionEvent;

public class DeleteIconAction implements StickerIconEvent {
    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.removeCurrentSticker();
    }
}
