/*
 * Immutable holder of two values of any types, made through of because the constructor is
 * protected.
 */
package org.dallelia.common;

import java.util.Objects;

/**
 * Two values; either may be null. Equality and hash are value-based.
 */
public class Pair<A, B> {

    protected final A first;
    protected final B second;

    protected Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair<A, B> of(A first, B second) {
        return new Pair<>(first, second);
    }

    public A first() {
        return first;
    }

    public B second() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An instanceof test rather than a class comparison, so a subclass instance equals a plain
        // Pair holding equal values.
        if (!(o instanceof Pair)) return false;
        Pair<?, ?> other = (Pair<?, ?>) o;
        return Objects.equals(first, other.first) && Objects.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        // Nulls print as the word null, e.g. Pair.of(1, null) prints (1, null).
        return "(" + first + ", " + second + ")";
    }
}
