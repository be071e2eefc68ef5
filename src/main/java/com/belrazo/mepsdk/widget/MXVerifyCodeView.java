/*
 * The code is held by a single numeric EditText capped at DIGITS characters. A text watcher keeps
 * the last text in content and compares it with the new text. On a real change it clears the red
 * error state and passes the old and new text to the code listener. setErrorEnabled recolours the
 * text and the underline. setEnabled and setFocusable are forwarded to the inner input.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belrazo.binder.common.settings.AppSettings;

/**
 * The field for a verification code of a fixed number of digits. It reports every change of the
 * code and the focus of its input, and shows an error state (red) until the code is edited.
 */
public class MXVerifyCodeView extends LinearLayout {

    public interface OnCodeChangeListener {
        void onCodeChanged(String oldContent, String newContent);
    }

    public interface OnChildFocusChangeListener {
        void onFocusChanged(boolean hasFocus);
    }

    /**
     * The length filter and getmEtNumber both read this value.
     */
    private static final int DIGITS = 6;

    private final EditText input;
    private boolean errorEnabled;
    private String content = "";
    private OnCodeChangeListener codeListener;

    public MXVerifyCodeView(Context context) {
        this(context, null);
    }

    public MXVerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter drops any typed or pasted characters past the sixth.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(DIGITS)});
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        input.addTextChangedListener(new TextChangeWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String old = content;
                content = s.toString();
                // Comparing with the old text skips watcher calls that leave the text unchanged,
                // such as setText with the same code. The error therefore stays until the code
                // really differs.
                if (errorEnabled && !old.equals(content)) {
                    setErrorEnabled(false);
                }
                if (codeListener != null && !old.equals(content)) {
                    codeListener.onCodeChanged(old, content);
                }
            }
        });
        // Sets the starting look: black text and an underline in the branding colour.
        setErrorEnabled(false);
    }

    /** The number of digits in a whole code. */
    public int getmEtNumber() {
        return DIGITS;
    }

    public void clearCode() {
        // Clearing triggers the watcher, which reports the old code and an empty new one, unless
        // the field was already empty.
        input.setText("");
    }

    public boolean isErrorEnabled() {
        return errorEnabled;
    }

    public void setErrorEnabled(boolean enabled) {
        errorEnabled = enabled;
        input.setTextColor(enabled ? Color.RED : Color.BLACK);
        input.getBackground().setTint(enabled ? Color.RED : AppSettings.getInstance().getBrandingColor());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        input.setEnabled(enabled);
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        input.setFocusable(focusable);
        input.setFocusableInTouchMode(focusable);
    }

    public void setOnCodeChangeListener(OnCodeChangeListener listener) {
        codeListener = listener;
    }

    public void setOnChildFocusChangeListener(OnChildFocusChangeListener listener) {
        // The listener goes on the inner input, because that is the view that takes focus. It
        // replaces any earlier focus listener there.
        input.setOnFocusChangeListener((v, hasFocus) -> listener.onFocusChanged(hasFocus));
    }
}
