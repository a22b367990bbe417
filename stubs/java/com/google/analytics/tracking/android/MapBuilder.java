package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3's MapBuilder: builds the fields of one hit, under GA's
 * parameter names.
 */
public class MapBuilder {

    private final Map<String, String> mFields = new HashMap<String, String>();

    /**
     * Private in this stub, unlike Google Analytics' MapBuilder, whose set method is public.
     */
    private MapBuilder set(String key, String value) {
        if (value != null) {
            mFields.put(key, value);
        }
        return this;
    }

    public static MapBuilder createAppView() {
        return new MapBuilder().set("&t", "appview");
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action)
                .set("&el", label).set("&ev", value == null ? null : value.toString());
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(mFields);
    }
}
