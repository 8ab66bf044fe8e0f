/*
 * Three booleans fixed at construction, read back by position.
 */
package com.miratra.io;

/**
 * Three on/off flags, read by position.
 */
public final class FlagSet {
    private final boolean[] flags;

    public FlagSet(boolean first, boolean second, boolean third) {
        this.flags = new boolean[] {first, second, third};
    }

    /**
     * Only indexes 0 to 2 are valid, in constructor order.
     */
    public boolean get(int index) {
        return flags[index];
    }
}
