// Stand-in for the maker's SDK helper com.belrazo.sdk.common.impl.ErrorCodeUtils (not
// obtainable): folds the server's error codes into the SDK's small set (1 not found, 2 network,
// 3 bad request, 5 timeout, 6 permission, 7 conflict, 0 anything else).
package com.belrazo.sdk.common.impl;

public class ErrorCodeUtils {
    public static int convertToSDKErrorCode(int serverCode) {
        switch (serverCode) {
            case 404: return 1;
            case 3000: return 2;
            case 400: return 3;
            case 408: return 5;
            case 401:
            case 403: return 6;
            case 409: return 7;
            default: return 0;
        }
    }

    /** The text of an SDK error code (convertToSDKErrorCode). */
    public static String convertToSDKErrorMessage(int sdkCode) {
        switch (sdkCode) {
            case 1: return "not found";
            case 2: return "network error";
            case 3: return "bad request";
            case 5: return "timeout";
            case 6: return "permission denied";
            case 7: return "conflict";
            default: return "unknown error";
        }
    }
}
