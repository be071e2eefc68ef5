// Stand-in for the maker's com.belrazo.core.ContactListener (not obtainable): hears changes of
// the signed-in user's contacts that ContactManager keeps (added, removed, changed, ignored).
package com.belrazo.core;

import java.util.Collection;

public interface ContactListener<T> {
    void onContactsAdded(Collection<T> items);

    void onContactsRemoved(Collection<T> items);

    void onRelationsChanged(Collection<T> items);

    void onRelationsIgnored(Collection<T> items);
}
