package com.telrania.MenMustacheBeard.listeners;

// Told by a sticker view when the user deletes it, with the sticker's index
public interface StickerData {
    /**
     * Nothing here bounds index; it is whatever value the sticker view reports.
     */
    void onRemove(int index);
}
