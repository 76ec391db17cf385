package com.rentetor.sdk.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Keeps the focused field of a full-screen page above the soft keyboard: a full-screen window does
 * not resize for the keyboard, so the page's root view is shrunk to the visible part of the window
 * while the keyboard is shown and given back the full height when it hides.
 */
public class KeyBoardListener {
    private final Activity activity;
    /**
     * Starts at 0, so the first layout pass always sets a height.
     */
    private int usableHeightPrevious;

    private KeyBoardListener(Activity activity) {
        this.activity = activity;
    }

    public static KeyBoardListener getInstance(Activity activity) {
        return new KeyBoardListener(activity);
    }

    /**
     * Call after the page's content view is set.
     */
    public void init() {
        final ViewGroup content = activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View child = content.getChildAt(0);
                if (child != null) {
                    possiblyResizeChild(child);
                }
            }
        });
    }

    private void possiblyResizeChild(View child) {
        Rect visible = new Rect();
        child.getWindowVisibleDisplayFrame(visible);
        int usableHeightNow = visible.bottom - visible.top;
        // Global layout fires often. Only a change in visible height resizes, which also keeps the
        // requestLayout below from looping.
        if (usableHeightNow == usableHeightPrevious) {
            return;
        }
        usableHeightPrevious = usableHeightNow;
        // The root view spans the whole window. With 2000 px, a visible height under 1500 (more
        // than 500 hidden) counts as the keyboard being up.
        int fullHeight = child.getRootView().getHeight();
        ViewGroup.LayoutParams params = child.getLayoutParams();
        // More than a quarter of the screen hidden is taken as the keyboard being up.
        if (fullHeight - usableHeightNow > fullHeight / 4) {
            params.height = usableHeightNow;
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        child.requestLayout();
    }
}
