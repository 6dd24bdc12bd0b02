/*
 * Immutable holder of three values of any types, made through of because the constructor is
 * protected; equality and hashing compare all three in order.
 */
package org.dallelia.common;

import java.util.Objects;

/**
 * Three values; any may be null. Equality and hash are value-based.
 */
public class Triple<A, B, C> {

    protected final A first;
    protected final B second;
    protected final C third;

    protected Triple(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public static <A, B, C> Triple<A, B, C> of(A first, B second, C third) {
        return new Triple<>(first, second, third);
    }

    public A first() {
        return first;
    }

    public B second() {
        return second;
    }

    public C third() {
        return third;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An instanceof test rather than a class comparison, so a subclass instance equals a plain
        // Triple holding equal values.
        if (!(o instanceof Triple)) return false;
        Triple<?, ?, ?> other = (Triple<?, ?, ?>) o;
        return Objects.equals(first, other.first) && Objects.equals(second, other.second)
                && Objects.equals(third, other.third);
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts null elements, so a triple of nulls hashes without error.
        return Objects.hash(first, second, third);
    }

    @Override
    public String toString() {
        // Nulls print as the word null, e.g. Triple.of(1, null, "x") prints (1, null, x).
        return "(" + first + ", " + second + ", " + third + ")";
    }
}
