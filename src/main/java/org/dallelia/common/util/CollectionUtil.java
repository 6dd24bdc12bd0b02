/*
 * Stream helpers that map a collection into a List or Set, split it into matching and non-matching
 * lists, concatenate several collections, and check emptiness by delegating to ObjectUtil. Each
 * overload taking two or three mappers composes them with andThen and delegates to the
 * single-mapper form, so they apply in order mapper1, mapper2, mapper3. Nothing is shared between
 * calls; each call builds a new result from a fresh stream.
 */
package org.dallelia.common.util;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.dallelia.common.Pair;

public class CollectionUtil {

    private CollectionUtil() {
    }

    public static <T, R> List<R> mapToList(Collection<T> c, Function<T, R> mapper) {
        // Elements keep the collection's iteration order; Collectors.toList promises nothing about
        // the list's type or mutability.
        return c.stream()
                .map(mapper)
                .collect(Collectors.toList());
    }

    public static <T, R, E> List<R> mapToList(Collection<T> c,
                                              Function<T, E> mapper1,
                                              Function<E, R> mapper2) {
        return mapToList(c, mapper1.andThen(mapper2));
    }

    public static <T, R, E1, E2> List<R> mapToList(Collection<T> c,
                                                   Function<T, E1> mapper1,
                                                   Function<E1, E2> mapper2,
                                                   Function<E2, R> mapper3) {
        return mapToList(c, mapper1.andThen(mapper2).andThen(mapper3));
    }

    public static <T, R> Set<R> mapToSet(Collection<T> c, Function<T, R> mapper) {
        // Values that become equal after mapping collapse, e.g. mapping {"a", "A"} with
        // toLowerCase gives a set of one.
        return c.stream()
                .map(mapper)
                .collect(Collectors.toSet());
    }

    public static <T, R, E> Set<R> mapToSet(Collection<T> c,
                                            Function<T, E> mapper1,
                                            Function<E, R> mapper2) {
        return mapToSet(c, mapper1.andThen(mapper2));
    }

    public static <T, R, E1, E2> Set<R> mapToSet(Collection<T> c,
                                                 Function<T, E1> mapper1,
                                                 Function<E1, E2> mapper2,
                                                 Function<E2, R> mapper3) {
        return mapToSet(c, mapper1.andThen(mapper2).andThen(mapper3));
    }

    public static <T> Pair<List<T>, List<T>> partitioningBy(Collection<T> c, Predicate<T> predicate) {
        // The identity mapper puts the original elements into both lists.
        return partitioningBy(c, predicate, Function.identity());
    }

    public static <T, R> Pair<List<R>, List<R>> partitioningBy(Collection<T> c,
                                                               Predicate<T> predicate,
                                                               Function<T, R> mapper) {
        // The predicate is tested on the original element and the mapper applies afterwards;
        // Collectors.partitioningBy always holds both keys, so both lists exist even when empty,
        // e.g. [1, 2, 3] split on odd gives ([1, 3], [2]).
        Map<Boolean, List<R>> partitions = c.stream().collect(Collectors.partitioningBy(predicate,
                Collectors.mapping(mapper, Collectors.toList())));
        // First holds the matching elements, second the rest.
        return Pair.of(partitions.get(true), partitions.get(false));
    }

    public static <T, R, E> Pair<List<R>, List<R>> partitioningBy(Collection<T> c,
                                                                  Predicate<T> predicate,
                                                                  Function<T, E> mapper1,
                                                                  Function<E, R> mapper2) {
        return partitioningBy(c, predicate, mapper1.andThen(mapper2));
    }

    public static <T, R, E1, E2> Pair<List<R>, List<R>> partitioningBy(Collection<T> c,
                                                                       Predicate<T> predicate,
                                                                       Function<T, E1> mapper1,
                                                                       Function<E1, E2> mapper2,
                                                                       Function<E2, R> mapper3) {
        return partitioningBy(c, predicate, mapper1.andThen(mapper2).andThen(mapper3));
    }

    @SafeVarargs
    public static <T> List<T> concatToList(Collection<T>... collections) {
        // Starting from an empty stream makes a call with no collections return an empty list;
        // order follows the argument order, and duplicates are kept.
        Stream<T> stream = Stream.empty();
        for (Collection<T> collection : collections) {
            stream = Stream.concat(stream, collection.stream());
        }
        return stream.collect(Collectors.toList());
    }

    @SafeVarargs
    public static <T> Set<T> concatToSet(Collection<T>... collections) {
        Stream<T> stream = Stream.empty();
        for (Collection<T> collection : collections) {
            stream = Stream.concat(stream, collection.stream());
        }
        // Unlike concatToList, duplicates across the collections collapse here.
        return stream.collect(Collectors.toSet());
    }

    public static String[] toStringArray(Collection<String> c) {
        // The argument only fixes the array type; when it is too small, toArray allocates a new
        // String[] sized to the collection.
        return c.toArray(ArrayUtil.EMPTY_STRING_ARRAY);
    }

    public static boolean isEmpty(Collection<?> o) {
        return ObjectUtil.isEmpty(o);
    }

    public static boolean isEmpty(Map<?, ?> o) {
        return ObjectUtil.isEmpty(o);
    }

    public static boolean isNotEmpty(Collection<?> o) {
        return ObjectUtil.isNotEmpty(o);
    }

    public static boolean isNotEmpty(Map<?, ?> o) {
        return ObjectUtil.isNotEmpty(o);
    }
}
