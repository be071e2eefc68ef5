// Stand-in for the maker's embedding SDK (com.belrazo.sdk.meet.model.MeetSession, not obtainable):
// the embedding app's handle on a running meet, registered under the meet id as "MeetSession".
package com.belrazo.sdk.meet.model;

public interface MeetSession {
    String getMeetId();

    java.util.List<MeetParticipant> getParticipants();
}
