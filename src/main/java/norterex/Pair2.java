package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A pair of two values, also readable through the short accessors {@link #first()} and
 * {@link #second()}.
 */
public class Pair2<A, B> extends Pair<A, B> {
    public Pair2(@Nullable A first, @Nullable B second) {
        super(first, second);
    }

    @Nullable
    public A first() {
        return getFirst();
    }

    @Nullable
    public B second() {
        return getSecond();
    }
}
