/*
 * Stand-in for com.daimajia.swipe:library's SwipeLayout, which no registry here serves. It holds
 * only what this app uses: the first child is the bottom view with the row's actions, the last
 * child the surface; open() slides the surface aside so the actions show.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void open(boolean smooth, boolean notify) {
        getChildAt(getChildCount() - 1).setTranslationX(-getChildAt(0).getWidth());
    }
}
