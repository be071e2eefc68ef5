// Stand-in for the maker's core callback com.belrazo.core.EntitiesListener (not obtainable): a
// UserBinderListener that is first handed all of the user's binders.
package com.belrazo.core;

import java.util.Collection;

public interface EntitiesListener<T> extends UserBinderListener<T> {
    void onInit(Collection<T> entities);
}
