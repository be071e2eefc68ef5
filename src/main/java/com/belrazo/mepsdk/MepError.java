/*
 * Pairs each error the host app may see with a numeric code and a short message. The first two
 * codes reuse SdkSession's constants, 403 and 404.
 */
package com.belrazo.mepsdk;

/**
 * The errors that the MEP calls report to the host app.
 */
public enum MepError {
    MEPNotLinkedError(SdkSession.NOT_LINKED, "not linked"),
    MEPObjectNotFoundError(SdkSession.NOT_FOUND, "object not found"),
    MEPPermissionError(401, "permission denied"),
    MEPIncorrectMeetPasswordError(409, "incorrect meet password");

    private final int code;
    private final String message;

    MepError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
