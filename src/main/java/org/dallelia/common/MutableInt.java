package org.dallelia.common;

/**
 * A plain (non-atomic) int holder, for counters updated inside lambdas.
 */
public class MutableInt {

    /**
     * Starts at 0; reads and writes are unsynchronized.
     */
    private int value;

    public MutableInt() {
    }

    public int get() {
        return value;
    }

    public void set(int value) {
        this.value = value;
    }
}
