/*
 * Static helpers for building, transforming, querying, diffing, sorting, merging and flattening
 * maps, with no shared state. The `of` family reads alternating key/value arguments. Every `map`
 * overload funnels into one of three full versions that take a `replace` flag and a size-taking
 * map supplier. `compare`, `sort`, `merge` and `flat` treat any `Map` value as a nested subtree
 * keyed by `String` and recurse into it. `flat` joins key paths with dots and `undoFlat` splits
 * them back into nested maps.
 */
package org.dallelia.common.util;

import static java.util.Map.Entry.comparingByKey;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.stream.Collectors;

public final class MapUtil {

    private MapUtil() {
    }

    /**
     * The capacity passed is the raw argument count, twice the number of pairs: `of("a", 1, "b",
     * 2)` builds a HashMap of capacity 4 holding a->1 and b->2.
     */
    public static <K, V> Map<K, V> of(Object... input) {
        return ofWithCapacity(input.length, input);
    }

    public static <K, V> Map<K, V> ofWithCapacity(int capacity, Object... input) {
        Map<K, V> map = new HashMap<>(capacity);
        int size = input.length;
        // Pairs are read two at a time, so an odd argument count makes `input[i + 1]` throw
        // ArrayIndexOutOfBoundsException on the last key. A repeated key keeps its later value.
        // The casts are unchecked, so a wrong type only fails where the caller reads it.
        for (int i = 0; i < size; i += 2) {
            map.put((K) input[i], (V) input[i + 1]);
        }
        return map;
    }

    public static <K, V> Map<K, V> ofConcurrent(Object... input) {
        return ofConcurrentWithCapacity(input.length, input);
    }

    public static <K, V> Map<K, V> ofConcurrentWithCapacity(int capacity, Object... input) {
        // ConcurrentHashMap rejects null keys and values, so any null argument makes this `put`
        // throw NullPointerException.
        Map<K, V> map = new ConcurrentHashMap<>(capacity);
        int size = input.length;
        for (int i = 0; i < size; i += 2) {
            map.put((K) input[i], (V) input[i + 1]);
        }
        return map;
    }

    public static <K, V, T extends K> Map<K, V> map(T[] source,
        BiFunction<T, Integer, V> mapper) {
        return map(source, mapper, true);
    }

    public static <K, V, T extends K> Map<K, V> map(T[] source,
        BiFunction<T, Integer, V> mapper, boolean replace) {
        return map(source, mapper, replace, HashMap::new);
    }

    public static <K, V, T extends K, M extends Map<K, V>> Map<K, V> map(T[] source,
        BiFunction<T, Integer, V> mapper, IntFunction<M> supplier) {
        return map(source, mapper, true, supplier);
    }

    /**
     * Each array element becomes a key, and the mapper gets the element and its array index. For
     * duplicate elements, `replace` decides which value survives: for {"a", "b", "a"} with mapper
     * (t, i) -> i, true yields a->2 and false yields a->0.
     */
    public static <K, V, T extends K, M extends Map<K, V>> Map<K, V> map(T[] source,
        BiFunction<T, Integer, V> mapper, boolean replace, IntFunction<M> supplier) {
        int size = source.length;
        // The supplier receives the source size, so a constructor reference such as `HashMap::new`
        // builds the map pre-sized.
        Map<K, V> result = supplier.apply(size);
        for (int i = 0; i < size; i++) {
            T key = source[i];
            V value = mapper.apply(key, i);
            if (replace) {
                result.put(key, value);
            } else {
                result.putIfAbsent(key, value);
            }
        }
        return result;
    }

    public static <K, V, T extends K> Map<K, V> map(Collection<T> source,
        BiFunction<T, Integer, V> mapper) {
        return map(source, mapper, true);
    }

    public static <K, V, T extends K> Map<K, V> map(Collection<T> source,
        BiFunction<T, Integer, V> mapper, boolean replace) {
        return map(source, mapper, replace, HashMap::new);
    }

    public static <K, V, T extends K, M extends Map<K, V>> Map<K, V> map(Collection<T> source,
        BiFunction<T, Integer, V> mapper, IntFunction<M> supplier) {
        return map(source, mapper, true, supplier);
    }

    /**
     * Same as the array version, except the index passed to the mapper counts positions in the
     * collection's iteration order.
     */
    public static <K, V, T extends K, M extends Map<K, V>> Map<K, V> map(Collection<T> source,
        BiFunction<T, Integer, V> mapper, boolean replace, IntFunction<M> supplier) {
        int size = source.size();
        Map<K, V> result = supplier.apply(size);
        int i = 0;
        for (T key : source) {
            V value = mapper.apply(key, i++);
            if (replace) {
                result.put(key, value);
            } else {
                result.putIfAbsent(key, value);
            }
        }
        return result;
    }

    public static <K, V1, V2> Map<K, V2> map(Map<K, V1> source,
        BiFunction<K, V1, V2> valueMapper) {
        // The key mapper returns the original key unchanged, so only values are transformed.
        return map(source, (k, v) -> k, valueMapper);
    }

    public static <K1, V1, K2, V2> Map<K2, V2> map(Map<K1, V1> source,
        BiFunction<K1, V1, K2> keyMapper, BiFunction<K1, V1, V2> valueMapper) {
        return map(source, keyMapper, valueMapper, true, HashMap::new);
    }

    public static <K1, V1, K2, V2, M extends Map<K2, V2>> Map<K2, V2> map(Map<K1, V1> source,
        BiFunction<K1, V1, K2> keyMapper, BiFunction<K1, V1, V2> valueMapper,
        IntFunction<M> supplier) {
        return map(source, keyMapper, valueMapper, true, supplier);
    }

    /**
     * Both mappers see the source key and value. Distinct source keys that map to the same new key
     * collide, and `replace` picks the last or first one in the source's iteration order.
     */
    public static <K1, V1, K2, V2, M extends Map<K2, V2>> Map<K2, V2> map(Map<K1, V1> source,
        BiFunction<K1, V1, K2> keyMapper, BiFunction<K1, V1, V2> valueMapper, boolean replace,
        IntFunction<M> supplier) {
        int size = source.size();
        Map<K2, V2> result = supplier.apply(size);
        source.forEach((key, value) -> {
            K2 k2 = keyMapper.apply(key, value);
            V2 v2 = valueMapper.apply(key, value);
            if (replace) {
                result.put(k2, v2);
            } else {
                result.putIfAbsent(k2, v2);
            }
        });
        return result;
    }

    // value -> key
    public static <K, V> Map<K, V> toMap(Collection<V> collection, Function<V, K> keyGetter) {
        // Collectors.toMap throws IllegalStateException when two elements produce the same key,
        // and NullPointerException for a null value.
        return collection.stream().collect(Collectors.toMap(keyGetter, Function.identity()));
    }

    // e -> (k, v)
    public static <E, K, V> Map<K, V> toMap(Collection<E> collection, Function<E, K> keyGetter,
        Function<E, V> valueGetter) {
        return collection.stream().collect(Collectors.toMap(keyGetter, valueGetter));
    }

    public static <K, V, E extends Entry<K, V>> Map<K, V> toMap(Collection<E> collection) {
        // Each entry contributes its own key and value, so duplicate keys across entries throw as
        // in the two-getter version.
        return toMap(collection, Entry::getKey, Entry::getValue);
    }

    // e.g. Map<K, V> -> List<Dict>, Dict = (K, V)
    public static <E, K, V> List<E> toList(Map<K, V> map,
        BiFunction<K, V, E> mapper) {
        // The list order follows the map's entry-set iteration order.
        return map.entrySet().stream()
            .map(entry -> mapper.apply(entry.getKey(), entry.getValue()))
            .collect(Collectors.toList());
    }

    // get(k, map), pick non-null value when both maps contain k.
    public static <K, V> V get(K k, Map<? extends K, ? extends V> map1, Map<? extends K, ? extends V> map2) {
        // A null from map1 counts as missing, whether the key is absent or mapped to null, so map2
        // is consulted in both cases.
        V v = map1.get(k);
        if (v == null) {
            v = map2.get(k);
        }
        return v;
    }

    // get(k, map), pick non-null value when both maps contain k.
    public static <K, V> V get(K k, Map<? extends K, ? extends V> map1, Map<? extends K, ? extends V> map2,
                               Map<? extends K, ? extends V> map3) {
        // Lookup falls through map1, map2 and map3 in order, and the first non-null value wins. It
        // returns null when all three give null.
        V v = map1.get(k);
        if (v == null) {
            v = map2.get(k);
        }
        if (v == null) {
            v = map3.get(k);
        }
        return v;
    }

    public static <K, V> V get(Map<? extends K, ? extends V> map, K key1, K... keys) {
        return getOrDefault(map, null, key1, keys);
    }

    /**
     * Keys are tried in order, key1 first and then `keys`, and the first non-null value wins. For
     * map {b:2}, `getOrDefault(map, 0, "a", "b")` returns 2, and `getOrDefault(map, 0, "x")`
     * returns 0.
     */
    public static <K, V> V getOrDefault(Map<? extends K, ? extends V> map, V defaultVal, K key1, K... keys) {
        V v = map.get(key1);
        if (v != null) {
            return v;
        }
        for (K key : keys) {
            v = map.get(key);
            if (v != null) {
                return v;
            }
        }
        return defaultVal;
    }

    /**
     * Results are written into the caller-supplied `leftDiff` and `rightDiff`. A key only on the
     * left goes to `leftDiff` alone, and a key only on the right goes to `rightDiff` alone. Equal
     * values are skipped. Unequal values are recorded on both sides, or recursed into when both
     * are maps. For example, left {x:{a:1}} and right {x:{}} give leftDiff {x:{a:1}} and rightDiff
     * {x:{}}.
     */
    public static void compare(Map<String, Object> left,
        Map<String, Object> right, Map<String, Object> leftDiff, Map<String, Object> rightDiff) {
        Set<String> leftKeys = new HashSet<>(left.keySet());
        leftKeys.removeAll(right.keySet());
        Set<String> rightKeys = new HashSet<>(right.keySet());
        rightKeys.removeAll(left.keySet());

        Set<String> allKeys = new HashSet<>(left.keySet());
        allKeys.addAll(right.keySet());
        // Keys are visited in sorted order, so diff maps that keep insertion order list their keys
        // sorted.
        for (Iterator<String> iter = allKeys.stream().sorted().iterator(); iter.hasNext(); ) {
            String k = iter.next();
            if (leftKeys.contains(k)) {
                leftDiff.put(k, left.get(k));
                continue;
            }
            if (rightKeys.contains(k)) {
                rightDiff.put(k, right.get(k));
                continue;
            }
            Object leftVal = left.get(k);
            Object rightVal = right.get(k);
            if (Objects.equals(leftVal, rightVal)) {
                continue;
            }
            if (leftVal instanceof Map && rightVal instanceof Map) {
                // New child maps are put into the diffs before recursing, so the recursion fills
                // them in place.
                Map<String, Object> nextLeftDiff = new LinkedHashMap<>();
                Map<String, Object> nextRightDiff = new LinkedHashMap<>();
                leftDiff.put(k, nextLeftDiff);
                rightDiff.put(k, nextRightDiff);
                compare((Map<String, Object>) leftVal, (Map<String, Object>) rightVal, nextLeftDiff, nextRightDiff);
            } else {
                leftDiff.put(k, leftVal);
                rightDiff.put(k, rightVal);
            }
        }
    }

    /**
     * The result is a LinkedHashMap in key order at every level. Nested maps are replaced by
     * sorted copies rather than reordered, and non-map values are shared with `src`.
     */
    public static Map<String, Object> sort(Map<String, Object> src) {
        Map<String, Object> target = new LinkedHashMap<>(src.size());
        src.entrySet().stream()
            .sorted(comparingByKey()).forEach(entry -> {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Map) {
                value = sort((Map<String, Object>) value);
            }
            target.put(key, value);
        });
        return target;
    }

    /**
     * Mutates `self` in place. For a non-map conflict, `other`'s value wins. When both sides hold
     * maps, the recursion edits `self`'s nested map directly. When only `other`'s value is a map,
     * that same map object is stored in `self`.
     */
    public static void merge(Map<String, Object> self, Map<String, Object> other) {
        for (Entry<String, Object> entry : other.entrySet()) {
            String key = entry.getKey();
            Object tv = entry.getValue();
            Object sv = self.get(key);
            if (sv instanceof Map && tv instanceof Map) {
                merge((Map<String, Object>) sv, (Map<String, Object>) tv);
            } else {
                self.put(key, tv);
            }
        }
    }

    /**
     * For example, {a:{b:1, c:{d:2}}, e:3} becomes {a.b:1, a.c.d:2, e:3}. The `keys` list is the
     * path from the root to the map currently being walked.
     */
    public static Map<String, Object> flat(Map<String, ?> src) {
        Map<String, Object> target = new LinkedHashMap<>();
        LinkedList<String> keys = new LinkedList<>();
        flatBacktracking(src, target, keys);
        return target;
    }

    private static void flatBacktracking(Map<String, ?> src,
        Map<String, Object> target, LinkedList<String> keys) {
        // The prefix is built once per level from the current path. An empty nested map adds no
        // entries.
        String prefixKey = String.join(".", keys);
        for (Entry<String, ?> entry : src.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (!(value instanceof Map)) {
                if (!prefixKey.isEmpty()) {
                    key = prefixKey + "." + key;
                }
                target.put(key, value);
            } else {
                // The key is pushed before the recursion and popped after it, so sibling entries
                // see the path restored to this level.
                keys.addLast(key);
                flatBacktracking((Map<String, ?>) value, target, keys);
                keys.removeLast();
            }
        }
    }

    /**
     * Reverses `flat`: "a.b" -> v becomes {a:{b:v}}. Keys without a dot are stored as is.
     * Intermediate maps are HashMaps, so nested key order is not kept.
     */
    public static Map<String, Object> undoFlat(Map<String, ?> src) {
        Map<String, Object> target = new LinkedHashMap<>();
        for (Entry<String, ?> entry : src.entrySet()) {
            String k = entry.getKey();
            Object v = entry.getValue();
            String[] keys = k.split("[.]");
            if (keys.length == 1) {
                target.put(k, v);
                continue;
            }
            Map<String, Object> current = target;
            // descend through the parent keys, the last key holds the value
            for (int i = 0; i < keys.length - 1; i++) {
                // If a parent key already holds a non-map value, this cast throws
                // ClassCastException. A later undotted entry with the same name as a parent
                // replaces the whole subtree.
                current = (Map<String, Object>)
                    current.computeIfAbsent(keys[i], it -> new HashMap<>());
            }
            current.put(keys[keys.length - 1], v);
        }
        return target;
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return ObjectUtil.isEmpty(map);
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return ObjectUtil.isNotEmpty(map);
    }
}
