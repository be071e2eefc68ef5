// Stand-in for the maker's core listener com.belrazo.core.Listener (not obtainable): told of the
// members added to, updated in and removed from a subscribed binder.
package com.belrazo.core;

import java.util.Collection;

public interface Listener<T> {
    void onMembersAdded(Collection<T> added);

    void onMembersUpdated(Collection<T> updated);

    void onMembersRemoved(Collection<T> removed);
}
