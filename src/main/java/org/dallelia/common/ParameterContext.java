package org.dallelia.common;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dallelia.common.util.ReflectUtil;

/**
 * The default parameter context, as a holder of {@link Map} instance
 *
 * <p>Also provided convenient methods to access
 * different types of parameter, such as {@link #get} / {@link #getInt}, etc.
 *
 * <p>Note: the internal map {@code cache} is thread-safe.
 */
public class ParameterContext {
    /**
     * Raw source values; never written here, only read and parsed on first access.
     */
    final Map<String, ?> map;
    // cache of parsed parameter values, keyed by the key plus the type it was read as
    Map<String, Object> cache = new ConcurrentHashMap<>();

    public Boolean getBool(String key) {
        Object value;
        // A null parse result is never cached, so a missing or unparsable key is parsed again on
        // every call.
        if ((value = cache.get(key + ":Boolean")) != null) return (Boolean) value;
        value = ReflectUtil.parseBool(map.get(key));
        if (value != null) cache.put(key + ":Boolean", value);
        return (Boolean) value;
    }

    public boolean get(String key, boolean defaultValue) {
        Boolean value = getBool(key);
        return value != null ? value : defaultValue;
    }

    public Integer getInt(String key) {
        Object value;
        // Each getter caches under the key plus its own type, so a key read as another type
        // before is parsed again here.
        if ((value = cache.get(key + ":Integer")) != null) return ((Number) value).intValue();
        value = ReflectUtil.parseInt(map.get(key));
        if (value != null) cache.put(key + ":Integer", value);
        return (Integer) value;
    }

    public int get(String key, int defaultValue) {
        Integer value = getInt(key);
        return value != null ? value : defaultValue;
    }

    public Long getLong(String key) {
        Object value;
        if ((value = cache.get(key + ":Long")) != null) return ((Number) value).longValue();
        value = ReflectUtil.parseLong(map.get(key));
        if (value != null) cache.put(key + ":Long", value);
        return (Long) value;
    }

    public long get(String key, long defaultValue) {
        Long value = getLong(key);
        return value != null ? value : defaultValue;
    }

    public Double getDouble(String key) {
        Object value;
        if ((value = cache.get(key + ":Double")) != null) return ((Number) value).doubleValue();
        value = ReflectUtil.parseDouble(map.get(key));
        if (value != null) cache.put(key + ":Double", value);
        return (Double) value;
    }

    /**
     * Returns a boxed Double unlike the other defaulted getters; the default is autoboxed.
     */
    public Double get(String key, double defaultValue) {
        Double value = getDouble(key);
        return value != null ? value : defaultValue;
    }

    public String get(String key) {
        Object value;
        if ((value = cache.get(key + ":String")) != null) return (String) value;
        value = map.get(key);
        // Caches the toString form, so later calls see a String even when the map holds a number.
        if (value != null) cache.put(key + ":String", value = value.toString());
        return (String) value;
    }

    public String get(String key, String defaultValue) {
        String value = get(key);
        return value != null ? value : defaultValue;
    }

    public List<Integer> getIntList(String key) {
        Object value;
        // Unchecked cast; the cache key names the element type, so the list holds Integers.
        if ((value = cache.get(key + ":List<Integer>")) != null) return (List<Integer>) value;
        value = ReflectUtil.parseList(map.get(key), Integer.class);
        if (value != null) cache.put(key + ":List<Integer>", value);
        return (List<Integer>) value;
    }

    public List<Long> getLongList(String key) {
        Object value;
        if ((value = cache.get(key + ":List<Long>")) != null) return (List<Long>) value;
        value = ReflectUtil.parseList(map.get(key), Long.class);
        if (value != null) cache.put(key + ":List<Long>", value);
        return (List<Long>) value;
    }

    public List<Double> getDoubleList(String key) {
        Object value;
        if ((value = cache.get(key + ":List<Double>")) != null) return (List<Double>) value;
        value = ReflectUtil.parseList(map.get(key), Double.class);
        if (value != null) cache.put(key + ":List<Double>", value);
        return (List<Double>) value;
    }

    public List<String> getStringList(String key) {
        Object value;
        if ((value = cache.get(key + ":List<String>")) != null) return (List<String>) value;
        value = ReflectUtil.parseList(map.get(key), String.class);
        if (value != null) cache.put(key + ":List<String>", value);
        return (List<String>) value;
    }

    /**
     * The map is kept by reference; later changes to it are invisible for keys already cached.
     */
    public ParameterContext(Map<String, ?> map) {
        this.map = map;
    }
}
