/*
 * Subclasses supply the content through getMainView, which init calls while the superclass
 * constructor runs, before any subclass field initializer, so it cannot rely on subclass state.
 * dispatchDraw calls it again, so it must keep returning the view that init added. The delete
 * control removes the sticker and reports its index to stickerData. An ACTION_DOWN publishes the
 * index and asks the listener to refresh, and every event then goes on to the TouchInterceptor.
 */
package com.telrania.MenMustacheBeard.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telrania.MenMustacheBeard.TouchInterceptor;
import com.telrania.MenMustacheBeard.activities.BackgroundsActivity;
import com.telrania.MenMustacheBeard.listeners.OnPositionChangedListener;
import com.telrania.MenMustacheBeard.listeners.StickerData;

/*
    Sticker frame around getMainView(): touch selects it (BackgroundsActivity.selectedStickerIndex), one finger
    drags and two fingers zoom it; when selected it shows a border and a delete control.
 */
public abstract class StickerViewOne extends FrameLayout {
    /**
     * Null when the view is built by the XML constructors; delete and touch then skip these
     * callbacks.
     */
    private StickerData stickerData;
    private OnPositionChangedListener onPositionChangedListener;
    private final TouchInterceptor mover = new TouchInterceptor();
    private ImageView deleteView;
    private Paint borderPaint;
    private boolean selected;

    public StickerViewOne(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StickerViewOne(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public StickerViewOne(Context context, StickerData stickerData, OnPositionChangedListener onPositionChangedListener) {
        super(context);
        this.stickerData = stickerData;
        this.onPositionChangedListener = onPositionChangedListener;
        init(context);
    }

    public abstract View getMainView();

    private void init(Context context) {
        // The control side is 30 dp, e.g. 60 px at density 2; the main view's 30 px margins put
        // the center of the top-end control on the main view's top-right corner.
        int controlSize = (int) (30 * getResources().getDisplayMetrics().density);
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        View mainView = getMainView();
        if (mainView instanceof ImageView) {
            ((ImageView) mainView).setAdjustViewBounds(true);
        }
        LayoutParams mainParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mainParams.setMargins(controlSize / 2, controlSize / 2, controlSize / 2, controlSize / 2);
        addView(mainView, mainParams);
        deleteView = new ImageView(context);
        deleteView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        addView(deleteView, new LayoutParams(controlSize, controlSize, Gravity.TOP | Gravity.END));
        deleteView.setOnClickListener(v -> delete());
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
        deselect();
    }

    // index among the stickers of the container, the order BackgroundsActivity keeps them in
    private int getStickerIndex() {
        ViewGroup parent = (ViewGroup) getParent();
        int index = 0;
        // Counts only earlier StickerViewOne siblings, so other children of the container don't
        // shift the index: in [image, sticker A, text, sticker B], B gets 1.
        for (int i = parent.indexOfChild(this) - 1; i >= 0; i--) {
            if (parent.getChildAt(i) instanceof StickerViewOne) index++;
        }
        return index;
    }

    private void delete() {
        // Taken before removeView, since afterwards getParent() is null and getStickerIndex would
        // fail.
        int index = getStickerIndex();
        ((ViewGroup) getParent()).removeView(this);
        if (stickerData != null) stickerData.onRemove(index);
    }

    public void select() {
        selected = true;
        deleteView.setVisibility(VISIBLE);
        invalidate();
    }

    public void deselect() {
        selected = false;
        deleteView.setVisibility(GONE);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (selected) {
            View mainView = getMainView();
            // The main view's bounds exclude its margins, so the border frames the content and not
            // the control area.
            canvas.drawRect(mainView.getLeft(), mainView.getTop(), mainView.getRight(), mainView.getBottom(), borderPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            BackgroundsActivity.selectedStickerIndex = getStickerIndex();
            if (onPositionChangedListener != null) onPositionChangedListener.refreshSelectedSticker();
        }
        // Only ACTION_DOWN selects; the returned value decides whether the rest of the gesture
        // keeps coming here.
        return mover.onTouch(this, event);
    }
}
