package com.belrazo.mepsdk.widget;

import android.text.TextWatcher;

/**
 * A TextWatcher for fields that only act once an edit is done (afterTextChanged).
 */
public abstract class TextChangeWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
