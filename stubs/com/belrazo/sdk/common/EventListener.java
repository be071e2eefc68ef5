// Stand-in for the maker's SDK callback com.belrazo.sdk.common.EventListener (not obtainable): an
// event with one value, such as the context in which the SDK looks for a meeting link.
package com.belrazo.sdk.common;

public interface EventListener<T> {
    void onEvent(T value);
}
