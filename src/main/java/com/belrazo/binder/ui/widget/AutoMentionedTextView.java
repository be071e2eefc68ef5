/*
 * Tells a listener, after every edit, whether a mention is being typed, judged from the text
 * before the cursor. If that text has an @ with no space after it, the listener gets onFilter with
 * the partial name; otherwise it gets onReset. Nothing is reported until a listener is set.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatMultiAutoCompleteTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * A text field that tells its listener what follows an @ being typed (to filter the members to
 * mention), and when no mention is being typed.
 */
public class AutoMentionedTextView extends AppCompatMultiAutoCompleteTextView {

    public interface OnAutoMentionedListener {
        void onFilter(CharSequence filter);

        void onReset();
    }

    private OnAutoMentionedListener mentionListener;

    public AutoMentionedTextView(Context context) {
        this(context, null);
    }

    public AutoMentionedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mentionListener == null) return;
                // Only text up to the cursor counts. getSelectionEnd is -1 when there is no
                // selection, so it is clamped to 0; that leaves nothing to search, and the
                // listener gets onReset.
                String before = s.subSequence(0, Math.max(0, getSelectionEnd())).toString();
                int at = before.lastIndexOf('@');
                String token = at < 0 ? null : before.substring(at + 1);
                // For "hi @jo" with the cursor at the end, at is 3 and "jo" is filtered. For "hi
                // @jo x" the token holds a space, so the listener gets onReset. A bare "@" passes
                // an empty filter.
                if (token != null && !token.contains(" ")) {
                    mentionListener.onFilter(token);
                } else {
                    mentionListener.onReset();
                }
            }
        });
    }

    public void setOnAutoMentionedListener(OnAutoMentionedListener listener) {
        this.mentionListener = listener;
    }
}
