// Stand-in for the maker's embedding SDK (com.belrazo.sdk.meet.model.MeetParticipant, not
// obtainable): one who takes part in a meet, as the embedding app sees them.
package com.belrazo.sdk.meet.model;

import com.belrazo.sdk.common.model.User;

public interface MeetParticipant extends User {
}
