// Stand-in for the maker's com.belrazo.core.presence.TeamListener (not obtainable): hears the
// presence of the users that PresenceManager reads.
package com.belrazo.core.presence;

import com.belrazo.binder.model.interactor.PresenceInteractor;

import java.util.Collection;

public interface TeamListener {
    void onPresenceChanged(Collection<PresenceInteractor.PresenceData> states);
}
