/*
 * Stand-in for the maker's utility library (de.fenrorel.utils), which can't be had.
 */
package de.fenrorel.utils;

import com.google.common.base.Objects;

/**
 * Immutable pair of two values, equal when both values are equal.
 */
public class Pair<A, B> {

    private final A first;
    private final B second;

    public Pair(final A first, final B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof Pair)) {
            return false;
        }
        final Pair<?, ?> other = (Pair<?, ?>) obj;
        return Objects.equal(first, other.first) && Objects.equal(second, other.second);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(first, second);
    }
}
