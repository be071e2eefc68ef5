package com.belrazo.mepsdk.domain;

import java.util.List;

/**
 * A group conversation to create: its topic and the users taking part.
 */
public class CreateGroupRequest {
    private String name;
    private List<String> participants;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getParticipants() {
        return participants;
    }

    public void setParticipants(List<String> participants) {
        this.participants = participants;
    }
}
