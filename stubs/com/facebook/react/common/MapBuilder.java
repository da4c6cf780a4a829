// Stand-in for React Native's host (not the published react-android): see README.
package com.facebook.react.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Builder.build() returns its live map, so later puts change it; React Native's builder throws
 * instead.
 */
public class MapBuilder {
    public static <K, V> Map<K, V> of(K k1, V v1) {
        Map<K, V> map = new HashMap<>();
        map.put(k1, v1);
        return map;
    }

    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3) {
        Map<K, V> map = of(k1, v1);
        map.put(k2, v2);
        map.put(k3, v3);
        return map;
    }

    public static <K, V> Builder<K, V> builder() {
        return new Builder<>();
    }

    public static final class Builder<K, V> {
        private final Map<K, V> mMap = new HashMap<>();

        public Builder<K, V> put(K k, V v) {
            mMap.put(k, v);
            return this;
        }

        public Map<K, V> build() {
            return mMap;
        }
    }
}
