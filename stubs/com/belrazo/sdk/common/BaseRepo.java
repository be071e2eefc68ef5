// Stand-in for the maker's SDK repository interface com.belrazo.sdk.common.BaseRepo (not
// obtainable): a list the SDK reads from the app (ACD channels), and the listener it sets for
// the list's changes. Only the members the project implements.
package com.belrazo.sdk.common;

import java.util.List;

public interface BaseRepo<T> {
    interface OnRepoChangedListener<T> {
        void onCreated(List<T> list);

        void onUpdated(List<T> list);

        void onDeleted(List<T> list);
    }

    List<T> getList();

    void setOnChangedListener(OnRepoChangedListener<T> listener);

    void cleanup();
}
