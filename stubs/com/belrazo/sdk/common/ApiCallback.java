// Stand-in for the maker's SDK callback com.belrazo.sdk.common.ApiCallback (not obtainable): the
// answer of an SDK call, a result or an error code with its message.
package com.belrazo.sdk.common;

public interface ApiCallback<T> {
    void onCompleted(T result);

    void onError(int errorCode, String errorMessage);
}
