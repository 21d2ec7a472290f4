/*
 * Single callback with no arguments or result: refreshSelectedSticker.
 */
package com.telrania.MenMustacheBeard.listeners;

public interface OnPositionChangedListener {
    void refreshSelectedSticker();
}
