/*
 * Extends the binder info with local state that callers set (sequence, ucFlag, meetEnded,
 * rsvpStatus) and with values read from the store: topic, rrule and a meet key cached after its
 * first non-empty read. isUCMeet queries the binder's tags through mSdk and reports whether one
 * flag tag is set to true.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class Meeting extends BinderInfo {

    private int sequence;

    private boolean ucFlag;

    private boolean meetEnded;

    private int rsvpStatus;

    /**
     * Holds the meet key once it has been read; an empty or null value means getMeetKey reads
     * meet_key again.
     */
    private AtomicReference<String> meetKey = new AtomicReference<>(null);

    public Meeting(String binderId) {
        super(binderId);
    }

    public boolean getUcFlag () {
        return ucFlag;
    }
    public void setUcFlag(boolean ucFlag) {
        this.ucFlag = ucFlag;
    }
    /** Whether the meet has ended, as its status query told. */
    public boolean isMeetEnded() {
        return meetEnded;
    }

    public void setMeetEnded(boolean meetEnded) {
        this.meetEnded = meetEnded;
    }

    /** The user's answer to the invitation, as its status query told. */
    public int getRsvpStatus() {
        return rsvpStatus;
    }

    public void setRsvpStatus(int rsvpStatus) {
        this.rsvpStatus = rsvpStatus;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * Returns true only if, by the time sendRequest returns, the handler has seen a tag whose name
     * equals the checked flag and whose value is the string "true". Failed responses, missing tag
     * lists and other tags leave the result false. Each Tag is built from its id and this binder's
     * object id before its name and value are read.
     */
    public boolean isUCMeet() {
        JsonRequest msg = new JsonRequest("RETRIEVE_LIST");
        msg.setRequestId(UUID.randomUUID().toString());
        msg.setObjectId(getObjectId());
        msg.addDataItem("property", "tags");
        final AtomicBoolean result = new AtomicBoolean(false);
        mSdk.sendRequest(msg, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse r, String requestId) {
                if (r.isSuccess()) {
                    JsonResponseData response = r.getData();
                    if (response != null) {
                        List<JsonResponseData> tagsArr = response.getList("tags");
                        if (tagsArr != null) {
                            for (JsonResponseData item : tagsArr) {
                                Tag tag = new Tag();
                                tag.setId(item.getString("id"));
                                tag.setObjectId(getObjectId());

                                if ("API_MXCallFlag".equals(tag.getName()) && Boolean.TRUE.toString().equals(tag.getValue()))
                                    result.set(true);
                            }
                        }
                    }
                }
            }
        });

        return result.get();
    }

    public String getTopic() {
        return getString("topic");
    }

    public String getRrule() {
        return getString("rrule");
    }

    public int getSequence() {
        return sequence;
    }

    /**
     * Reads meet_key only while the cache is empty, so a key once found is kept even if the stored
     * one changes; an empty stored key is read again on each call.
     */
    public String getMeetKey() {
        if (TextUtils.isEmpty(meetKey.get())) {
            meetKey.set(getString("meet_key"));
        }
        return meetKey.get();
    }

}
