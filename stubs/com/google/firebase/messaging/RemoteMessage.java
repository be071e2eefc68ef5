// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage (not served
// by Maven Central): the data pairs of a push and its optional notification payload.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    /** The notification payload: title, body and tag. */
    public static class Notification {
        private final String title;
        private final String body;
        private final String tag;

        public Notification(String title, String body, String tag) {
            this.title = title;
            this.body = body;
            this.tag = tag;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getTag() {
            return tag;
        }
    }

    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }
}
