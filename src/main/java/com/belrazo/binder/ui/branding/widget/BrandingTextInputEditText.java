package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.support.design.widget.TextInputEditText;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * A text input field (inside a TextInputLayout) with the app's brand colour on its cursor line,
 * and readers for the typed text.
 */
public class BrandingTextInputEditText extends TextInputEditText {

    public BrandingTextInputEditText(Context context) {
        this(context, null);
    }

    public BrandingTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.support.v7.appcompat.R.attr.editTextStyle);
    }

    /** The typed text, never null; trimmed when asked. */
    public CharSequence getInputText(boolean trim) {
        CharSequence text = getText() == null ? "" : getText();
        return trim ? text.toString().trim() : text;
    }

    /** The typed text as a whole address: trimmed and, when asked, in lower case. */
    public CharSequence getFullInputText(boolean trim, boolean lowerCase) {
        String text = getInputText(trim).toString();
        return lowerCase ? text.toLowerCase(Locale.US) : text;
    }
}
