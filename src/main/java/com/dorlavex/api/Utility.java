package com.dorlavex.api;

import java.util.Collection;
import java.util.Map;

public class Utility {

    /**
     * True for null, an empty string, an empty collection or an empty map.
     */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        // Anything else, even an empty array or the number zero, counts as not empty.
        return false;
    }
}
