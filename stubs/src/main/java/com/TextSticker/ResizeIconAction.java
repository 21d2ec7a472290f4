// Stand-in for the com.TextSticker sticker library (not served by any registry): icon event that scales and
// rotates the selected sticker about its centre while its corner is dragged.
package com.TextSticker;

import android.view.MotionEvent;

public class ResizeIconAction implements StickerIconEvent {
    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        stickerView.zoomAndRotateCurrentSticker(event);
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.onCurrentStickerZoomed();
    }
}
