package com.belrazo.binder.ui.util;

import android.view.View;

/**
 * Slides a view vertically to an offset, and gives it its visibility at the end.
 */
public class ViewAnimator {
    public static void slide(final View view, float translationY, final int visibility) {
        if (visibility == View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        view.animate().translationY(translationY).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(visibility);
            }
        });
    }
}
