// Stand-in for HListView (it.sephiroth.android.library.widget), a horizontal list view that no
// registry serves: a plain horizontal row of views with the choice mode it is given.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HListView extends LinearLayout {
    public static final int CHOICE_MODE_SINGLE = 1;

    private int choiceMode;

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;
    }
}
