/*
 * Passes the whole text to the listener after each edit, and reports separately when clearText
 * empties the field.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * A search box that reports each change of its text and can be cleared.
 */
public class ClearableEditText extends AppCompatEditText {
    public interface OnEventListener {
        void onTextChanged(String text);

        void onCleared();
    }

    private OnEventListener listener;

    public ClearableEditText(Context context, AttributeSet attrs) {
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
                // This runs for programmatic setText calls as well as for typing.
                if (listener != null) listener.onTextChanged(s.toString());
            }
        });
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    public void clearText() {
        // setText("") runs the watcher at once, so a set listener hears onTextChanged("") before
        // onCleared.
        setText("");
        if (listener != null) listener.onCleared();
    }
}
