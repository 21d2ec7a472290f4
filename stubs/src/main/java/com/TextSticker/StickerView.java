// Stand-in for the com.TextSticker sticker library (not served by any registry): a layer holding stickers.
// Touch selects the top sticker under the finger; one finger drags it, two fingers scale and rotate it, its corner
// icons run their events (delete, resize, flips), a second tap soon after the first is a double tap. Touches that
// start off every sticker are not taken (they reach the views below) and clear the selection.
// Locked: no touch handling and no selection frame (e.g. while saving).
package com.TextSticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {

    public interface StickerListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragged(Sticker sticker);

        void onStickerZoomed(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);

        void onStickerTouchUp(Sticker sticker);

        void onStickerMoved();
    }

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private static final int ICON = 3;

    private final List<Sticker> stickers = new ArrayList<>();
    private final List<StickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix downMatrix = new Matrix();
    private final PointF pivot = new PointF();
    private final float iconRadius;
    private final int touchSlop;
    private Sticker currentSticker;
    private StickerIcon currentIcon;
    private StickerListener stickerListener;
    private boolean locked;
    private boolean constrained;
    private boolean moved;
    private int mode = NONE;
    private float downX;
    private float downY;
    private float oldDistance;
    private float oldRotation;
    private Sticker lastClicked;
    private long lastClickTime;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        iconRadius = 14 * density;
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStrokeWidth(density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    public void setIcons(List<StickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setStickerListener(StickerListener stickerListener) {
        this.stickerListener = stickerListener;
    }

    // centres the sticker on the view, shrunk to fit if wider than the view, and selects it
    public void addSticker(Sticker sticker) {
        int width = getWidth();
        int height = getHeight();
        sticker.matrix.setTranslate((width - sticker.getWidth()) / 2f, (height - sticker.getHeight()) / 2f);
        if (width > 0 && sticker.getWidth() > width * 0.8f) {
            float scale = width * 0.8f / sticker.getWidth();
            sticker.matrix.postScale(scale, scale, width / 2f, height / 2f);
        }
        stickers.add(sticker);
        currentSticker = sticker;
        if (stickerListener != null) {
            stickerListener.onStickerAdded(sticker);
        }
        invalidate();
    }

    void removeCurrentSticker() {
        if (currentSticker == null) {
            return;
        }
        Sticker removed = currentSticker;
        stickers.remove(removed);
        currentSticker = null;
        if (stickerListener != null) {
            stickerListener.onStickerDeleted(removed);
        }
        invalidate();
    }

    void flipCurrentSticker(boolean horizontally) {
        if (currentSticker == null) {
            return;
        }
        if (horizontally) {
            currentSticker.flippedHorizontally = !currentSticker.flippedHorizontally;
        } else {
            currentSticker.flippedVertically = !currentSticker.flippedVertically;
        }
        if (stickerListener != null) {
            stickerListener.onStickerFlipped(currentSticker);
        }
        invalidate();
    }

    // scale and rotation of the current sticker about its centre, following a finger on its resize icon
    void zoomAndRotateCurrentSticker(MotionEvent event) {
        transform(pivot.x, pivot.y, event.getX(), event.getY());
    }

    void onCurrentStickerZoomed() {
        if (stickerListener != null && currentSticker != null) {
            stickerListener.onStickerZoomed(currentSticker);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            // here, so that stickers grown by a text change are pulled back in too
            if (constrained) {
                RectF bounds = sticker.getMappedBounds();
                sticker.matrix.postTranslate(shift(bounds.left, bounds.right, getWidth()),
                        shift(bounds.top, bounds.bottom, getHeight()));
            }
            sticker.draw(canvas);
        }
        if (currentSticker == null || locked) {
            return;
        }
        float[] c = currentSticker.getMappedCorners();
        canvas.drawLine(c[0], c[1], c[2], c[3], borderPaint);
        canvas.drawLine(c[2], c[3], c[6], c[7], borderPaint);
        canvas.drawLine(c[6], c[7], c[4], c[5], borderPaint);
        canvas.drawLine(c[4], c[5], c[0], c[1], borderPaint);
        placeIcons();
        for (StickerIcon icon : icons) {
            icon.draw(canvas, iconRadius);
        }
    }

    private void placeIcons() {
        float[] corners = currentSticker.getMappedCorners();
        for (StickerIcon icon : icons) {
            icon.x = corners[2 * icon.position];
            icon.y = corners[2 * icon.position + 1];
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(event);
            case MotionEvent.ACTION_POINTER_DOWN:
                if (currentSticker != null && mode == DRAG && event.getPointerCount() == 2) {
                    mode = ZOOM;
                    pivot.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    oldDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    oldRotation = rotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    downMatrix.set(currentSticker.matrix);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                onMove(event);
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == ZOOM) {
                    onCurrentStickerZoomed();
                    mode = NONE;
                }
                return true;
            case MotionEvent.ACTION_UP:
                onUp(event);
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                currentIcon = null;
                return true;
        }
        return true;
    }

    private boolean onDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        moved = false;
        currentIcon = null;
        if (currentSticker != null) {
            placeIcons();
            for (StickerIcon icon : icons) {
                if (icon.iconEvent != null && icon.isHit(downX, downY, iconRadius)) {
                    currentIcon = icon;
                }
            }
        }
        if (currentIcon == null) {
            currentSticker = null;
            for (int i = stickers.size() - 1; i >= 0 && currentSticker == null; i--) {
                if (stickers.get(i).contains(downX, downY)) {
                    currentSticker = stickers.get(i);
                }
            }
            if (currentSticker == null) {
                mode = NONE;
                invalidate();
                return false;
            }
            stickers.remove(currentSticker);
            stickers.add(currentSticker);
        }
        mode = currentIcon == null ? DRAG : ICON;
        downMatrix.set(currentSticker.matrix);
        PointF center = currentSticker.getMappedCenter();
        pivot.set(center.x, center.y);
        oldDistance = distance(pivot.x, pivot.y, downX, downY);
        oldRotation = rotation(pivot.x, pivot.y, downX, downY);
        if (currentIcon != null) {
            currentIcon.iconEvent.onActionDown(this, event);
        }
        invalidate();
        return true;
    }

    private void onMove(MotionEvent event) {
        if (mode == ICON) {
            currentIcon.iconEvent.onActionMove(this, event);
        } else if (mode == ZOOM && event.getPointerCount() >= 2) {
            transform(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
        } else if (mode == DRAG) {
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;
            if (!moved && Math.hypot(dx, dy) < touchSlop) {
                return;
            }
            moved = true;
            currentSticker.matrix.set(downMatrix);
            currentSticker.matrix.postTranslate(dx, dy);
            afterMove();
        }
    }

    private void onUp(MotionEvent event) {
        Sticker sticker = currentSticker;
        if (mode == ICON) {
            currentIcon.iconEvent.onActionUp(this, event);
        } else if (mode == DRAG && stickerListener != null) {
            if (moved) {
                stickerListener.onStickerDragged(sticker);
            } else if (sticker == lastClicked
                    && event.getEventTime() - lastClickTime <= ViewConfiguration.getDoubleTapTimeout()) {
                lastClicked = null;
                stickerListener.onStickerDoubleTapped(sticker);
            } else {
                lastClicked = sticker;
                lastClickTime = event.getEventTime();
                stickerListener.onStickerClicked(sticker);
            }
        }
        if (stickerListener != null && currentSticker != null) {
            stickerListener.onStickerTouchUp(currentSticker);
        }
        mode = NONE;
        currentIcon = null;
        invalidate();
    }

    // scale by the change of length and rotate by the change of angle of the line (x0,y0)-(x1,y1) since the
    // gesture began, about the pivot: the sticker centre (resize icon) or the point between two fingers
    private void transform(float x0, float y0, float x1, float y1) {
        if (currentSticker == null || oldDistance == 0) {
            return;
        }
        float scale = distance(x0, y0, x1, y1) / oldDistance;
        currentSticker.matrix.set(downMatrix);
        currentSticker.matrix.postScale(scale, scale, pivot.x, pivot.y);
        currentSticker.matrix.postRotate(rotation(x0, y0, x1, y1) - oldRotation, pivot.x, pivot.y);
        afterMove();
    }

    private void afterMove() {
        if (stickerListener != null) {
            stickerListener.onStickerMoved();
        }
        invalidate();
    }

    // how far to move [low, high] to lie inside [0, size]; if it cannot fit, its middle is kept inside
    private static float shift(float low, float high, float size) {
        if (high - low > size) {
            float middle = (low + high) / 2;
            return middle < 0 ? -middle : middle > size ? size - middle : 0;
        }
        return low < 0 ? -low : high > size ? size - high : 0;
    }

    private static float distance(float x0, float y0, float x1, float y1) {
        return (float) Math.hypot(x1 - x0, y1 - y0);
    }

    private static float rotation(float x0, float y0, float x1, float y1) {
        return (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
    }
}
