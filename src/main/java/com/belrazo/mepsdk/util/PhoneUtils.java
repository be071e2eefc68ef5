package com.belrazo.mepsdk.util;

/**
 * Phone number checks.
 */
public class PhoneUtils {
    /**
     * Whether the text is a phone number: an optional leading +, then 7 to 15 digits, which
     * spaces, dashes, dots and brackets may separate.
     */
    public static boolean isValidPhoneNumber(String text) {
        if (text == null || !text.trim().matches("\\+?[0-9 ().-]+")) {
            return false;
        }
        int digits = text.replaceAll("[^0-9]", "").length();
        return digits >= 7 && digits <= 15;
    }
}
