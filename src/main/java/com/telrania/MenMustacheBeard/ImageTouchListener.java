package com.telrania.MenMustacheBeard;

/*
    Pan/zoom of an ImageView: the same drag and pinch-zoom as TouchInterceptor, under the name BackgroundsActivity uses.
 */
public class ImageTouchListener extends TouchInterceptor {
}
