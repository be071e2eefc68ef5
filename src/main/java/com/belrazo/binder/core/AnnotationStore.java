package com.belrazo.binder.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The annotations made in the running meet, by page id; emptied when the meet ends.
 */
public class AnnotationStore {
    private static final AnnotationStore INSTANCE = new AnnotationStore();

    private final Map<String, Object> annotations = new LinkedHashMap<>();

    public static AnnotationStore getInstance() {
        return INSTANCE;
    }

    public synchronized void clear() {
        annotations.clear();
    }
}
