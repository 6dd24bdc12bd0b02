package org.dallelia.common;

/**
 * A plain (non-atomic) long holder, for counters updated inside lambdas.
 */
public class MutableLong {

    private long value;

    public MutableLong() {
    }

    public long get() {
        return value;
    }

    public void set(long value) {
        this.value = value;
    }

    /**
     * Returns the new value, e.g. 5 then addAndGet(3) gives 8.
     */
    public long addAndGet(long delta) {
        return value += delta;
    }
}
