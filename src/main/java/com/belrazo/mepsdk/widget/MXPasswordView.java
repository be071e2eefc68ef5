package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.isdk.data.PasswordRules;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.impl.InteractorFactory;

/**
 * A new password's field (id et_password) and the portal's password rule that it must meet;
 * before a rule is given, any non-empty password passes. The rule is told under the field when
 * a password fails it, "Required field" when there is none.
 */
public class MXPasswordView extends LinearLayout {
    private final TextInputLayout layout;
    private final TextInputEditText input;
    private PasswordRules rules;

    public MXPasswordView(Context context) {
        this(context, null);
    }

    public MXPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        layout = new TextInputLayout(context);
        input = new TextInputEditText(context);
        input.setId(R.id.et_password);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        layout.addView(input);
        addView(layout);
    }

    public void setHintText(CharSequence hint) {
        layout.setHint(hint);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        input.setOnEditorActionListener(listener);
    }

    public String getPassword() {
        return input.getText() == null ? "" : input.getText().toString();
    }

    public void setPasswordRuleVos(PasswordRules rules) {
        this.rules = rules;
    }

    /** Reads the password rule of the portal (null: the signed-in user's) and checks by it. */
    public void loadPasswordRule(String domain) {
        InteractorFactory.getInstance().makeLoginInteractor().getPasswordRule(domain, new Callback<JsonResponseData>() {
            @Override
            public void onCompleted(JsonResponseData rule) {
                setPasswordRuleVos(PasswordRules.from(rule));
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
    }

    public boolean isValid(String password) {
        return password != null && !password.isEmpty() && (rules == null || rules.isValid(password));
    }

    public void setErrorVisible(boolean visible) {
        layout.setErrorEnabled(visible);
        if (visible) {
            layout.setError(rules == null || getPassword().isEmpty() ? getContext().getString(R.string.Required_field)
                    : getContext().getString(R.string.Password_rule, rules.getMinLength()));
        }
    }

    public void resetError() {
        setErrorVisible(false);
    }

    /** Whether the typed password meets the rule; when not, the rule is told under the field. */
    public boolean checkPassword() {
        boolean valid = isValid(getPassword());
        setErrorVisible(!valid);
        return valid;
    }

    public void showKeyboard() {
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public boolean requestFocus(int direction, android.graphics.Rect previouslyFocusedRect) {
        return input.requestFocus(direction, previouslyFocusedRect);
    }
}
