/*
 * A RelativeLayout whose interception of child touches is switched by one static flag shared by
 * every instance.
 */
package com.telrania.MenMustacheBeard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ContainerLayout extends RelativeLayout{
    public ContainerLayout(Context context) {
        super(context);
        this.context=context;
    }

    public ContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    Context context;
   public static boolean interceptTouch=false;

    /**
     * Writes the static field, so the choice applies to all instances; while true, touches stop
     * reaching children and go to this layout's onTouchEvent.
     */
    public void setInterceptTouch(boolean interceptTouch){
        this.interceptTouch=interceptTouch;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // If return true this event stream will be consumed by this class
        return interceptTouch;
    }

}
