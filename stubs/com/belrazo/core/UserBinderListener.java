// Stand-in for the maker's core callback com.belrazo.core.UserBinderListener (not obtainable):
// told of the user's binders that were created, updated or deleted.
package com.belrazo.core;

import java.util.Collection;

public interface UserBinderListener<T> {
    void onCreated(Collection<T> binders);

    void onUpdated(Collection<T> binders);

    void onDeleted(Collection<T> binders);
}
