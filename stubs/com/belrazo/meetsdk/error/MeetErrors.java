// Stand-in for the meeting media engine (com.belrazo.meetsdk): a plain in-memory engine that keeps
// each session's state and calls back, so that the project's code runs.
package com.belrazo.meetsdk.error;

import com.belrazo.meetsdk.MeetError;

public final class MeetErrors {
    private MeetErrors() {
    }

    public static MeetError create(int code) {
        return create(code, "meet error " + code);
    }

    public static MeetError create(final int code, final String message) {
        return new MeetError() {
            @Override
            public int getCode() {
                return code;
            }

            @Override
            public String getMessage() {
                return message;
            }

            @Override
            public String toString() {
                return "MeetError{code=" + code + ", message=" + message + "}";
            }
        };
    }
}
