// Stand-in for the maker's com.belrazo.core.ContactsRepository (not obtainable): what a page of
// contacts is handed to.
package com.belrazo.core;

import com.belrazo.binder.model.entity.Assignee;

import java.util.List;

public interface ContactsRepository {
    /** Receives one page: its users, whether more follow, and where the next page starts. */
    interface Item {
        void onPageLoaded(List<Assignee> users, boolean hasNext, long nextStartSequence);

        void onError(int code, String message);
    }
}
