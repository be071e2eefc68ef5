/*
 * Declares a source of log events with start and cleanup steps and a single listener. Each event
 * holds a code, message, timestamp and string parameters.
 */
package com.belrazo.binder.model.interactor;

import java.util.Map;

public interface LogEventManager {

    class LogEvent {
        public int code;
        public String message;
        public long timestamp;
        public Map<String, String> params;
    }

    interface LogEventListener {
        void onLogEvent(LogEvent logEvent);
    }

    void start();

    void setLogEventListener(LogEventListener listener);

    void cleanup();
}
