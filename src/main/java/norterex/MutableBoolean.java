/*
 * Holds a boolean, false unless one is given. get and getValue read the same field, set replaces
 * it, and nothing is synchronized.
 */
package norterex;

/**
 * A boolean that lambdas and callees can change.
 */
public final class MutableBoolean {
    private boolean value;

    public MutableBoolean() {
    }

    public MutableBoolean(boolean value) {
        this.value = value;
    }

    public boolean get() {
        return this.value;
    }

    public boolean getValue() {
        return this.value;
    }

    public void set(boolean value) {
        this.value = value;
    }
}
