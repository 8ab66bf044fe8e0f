package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A mutable slot for one value, e.g. to hand a result out of a lambda.
 */
public class Holder<T> {
    @Nullable
    private volatile T value;

    @Nullable
    public T get() {
        return value;
    }

    public void set(@Nullable T value) {
        this.value = value;
    }
}
