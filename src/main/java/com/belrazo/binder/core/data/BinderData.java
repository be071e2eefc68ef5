package com.belrazo.binder.core.data;

import java.util.HashMap;
import java.util.Map;

/**
 * A binder's content as a feed lists it.
 */
public class BinderData {

    /** One listed item: its tags by name (such as geo_location for a location). */
    public static class Item {
        public Map<String, String> tags = new HashMap<>();
    }
}
