// Part of the SDK stand-in (see SdkClient): a portal's password rule as the server's
// GET_PASSWORD_RULE answers it ("rule": min_length, require_digit, require_special), and the test
// a new password must pass.
package com.belrazo.isdk.data;

import com.belrazo.isdk.protocol.JsonResponseData;

public class PasswordRules {
    private final int minLength;
    private final boolean requireDigit;
    private final boolean requireSpecial;

    public PasswordRules(int minLength, boolean requireDigit, boolean requireSpecial) {
        this.minLength = minLength;
        this.requireDigit = requireDigit;
        this.requireSpecial = requireSpecial;
    }

    public static PasswordRules from(JsonResponseData rule) {
        if (rule == null) {
            return new PasswordRules(0, false, false);
        }
        return new PasswordRules(rule.getInt("min_length"), rule.getBoolean("require_digit"), rule.getBoolean("require_special"));
    }

    public int getMinLength() {
        return minLength;
    }

    public boolean isDigitRequired() {
        return requireDigit;
    }

    public boolean isSpecialRequired() {
        return requireSpecial;
    }

    public boolean isValid(String password) {
        if (password == null || password.length() < minLength) {
            return false;
        }
        if (requireDigit && !password.matches(".*\\d.*")) {
            return false;
        }
        return !requireSpecial || password.matches(".*[^A-Za-z0-9].*");
    }
}
