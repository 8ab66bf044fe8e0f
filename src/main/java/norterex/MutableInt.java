package norterex;

/**
 * An int that lambdas and callees can change.
 */
public final class MutableInt {
    private int value;

    public MutableInt(int value) {
        this.value = value;
    }

    public int get() {
        return this.value;
    }

    public void set(int value) {
        this.value = value;
    }

    public void increment() {
        this.value++;
    }
}
