package com.telrania.MenMustacheBeard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.telrania.MenMustacheBeard.listeners.OnPositionChangedListener;
import com.telrania.MenMustacheBeard.listeners.StickerData;

/**
 * A sticker whose content is an ImageView. That ImageView is assigned only in getMainView, so
 * every accessor here needs getMainView to have run first, or it throws NullPointerException.
 */
public class StickerImageViewOne extends StickerViewOne {
    private ImageView imageView;
    private String ownerId;

    public StickerImageViewOne(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerImageViewOne(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StickerImageViewOne(Context context, StickerData dataObject, OnPositionChangedListener onPositionChangedListener) {
        super(context, dataObject, onPositionChangedListener);
    }
    /**
     * This requires the current drawable to be a BitmapDrawable. Any other drawable throws
     * ClassCastException, and having no drawable throws NullPointerException.
     */
    public Bitmap getImageBitmap() {
        return ((BitmapDrawable) this.imageView.getDrawable()).getBitmap();
    }

    @Override
    public View getMainView() {
        // The view is created once and then reused. FIT_XY stretches the image to the view's size
        // and ignores its aspect ratio.
        if (this.imageView == null) {
            this.imageView = new ImageView(getContext());
            this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        return this.imageView;
    }

    /*
        Returns the Opacity of the imageView Object
    */

    public int getOpacity() {
        return this.imageView.getImageAlpha();
    }

    public String getOwnerId() {
        return this.ownerId;
    }

    /*
        @param
        int color
        PorterDuff.Mode mode

        Filter the color of the object based on the color and Mode
    */
    public void setColorFilter(int color, PorterDuff.Mode mode) {
        this.imageView.setColorFilter(color, mode);
    }

    /*
        @param

        Bitmap src
        Sets the imageview object with the bitmap to be displayed
    */
    public void setImageBitmap(Bitmap src) {
        this.imageView.setImageBitmap(src);
    }

    /*
        @param
        Drawable drawable

        Sets the imageview object with the drawable to be displayed
    */
    public void setImageDrawable(Drawable drawable) {
        this.imageView.setImageDrawable(drawable);
    }

    public void setImageResource(int resourceId) {
        this.imageView.setImageResource(resourceId);
    }

    public void setOpacity(int opacity) {
        // The opacity range is 0 to 255, where 0 is fully transparent.
        this.imageView.setImageAlpha(opacity);
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }
}
