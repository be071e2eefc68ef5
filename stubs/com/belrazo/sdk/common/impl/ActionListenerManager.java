// Stand-in for the maker's embedding SDK (com.belrazo.sdk.common.impl, not obtainable): the
// controllers (chat, meet session) that the embedding app registered, by binder id and kind.
package com.belrazo.sdk.common.impl;

import java.util.HashMap;
import java.util.Map;

public class ActionListenerManager {
    private static final ActionListenerManager INSTANCE = new ActionListenerManager();

    private final Map<String, Object> objects = new HashMap<>();

    public static ActionListenerManager getInstance() {
        return INSTANCE;
    }

    public synchronized void putObject(String id, String kind, Object object) {
        objects.put(kind + "/" + id, object);
    }

    /** The object registered for the id under the kind ("ChatController", ...), or null. */
    public synchronized Object getObject(String id, String kind) {
        return objects.get(kind + "/" + id);
    }

    public synchronized void removeObject(String id, String kind) {
        objects.remove(kind + "/" + id);
    }
}
