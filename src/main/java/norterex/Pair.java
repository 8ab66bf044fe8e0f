/*
 * A value holder whose equality, hash and text all cover three fields. The two-argument
 * constructor sets the third field to null.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * An immutable pair of values; some callers also carry an untyped third value.
 */
public class Pair<A, B> {
    @Nullable
    private final A first;
    @Nullable
    private final B second;
    @Nullable
    private final Object third;

    public Pair(@Nullable A first, @Nullable B second) {
        this(first, second, null);
    }

    public Pair(@Nullable A first, @Nullable B second, @Nullable Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Nullable
    public A getFirst() {
        return first;
    }

    @Nullable
    public B getSecond() {
        return second;
    }

    @Nullable
    public Object getThird() {
        return third;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof also accepts subclasses, so a Pair and a Pair2 holding the same values are
        // equal.
        if (!(obj instanceof Pair)) {
            return false;
        }
        final Pair<?, ?> other = (Pair<?, ?>) obj;
        // Null fields are equal to null, and a pair whose third is null differs from one whose
        // third is set.
        return Objects.equals(first, other.first) && Objects.equals(second, other.second) && Objects.equals(third, other.third);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal pairs have equal hashes.
        return Objects.hash(first, second, third);
    }

    @Override
    public String toString() {
        // The third value is printed only when it is set: (1, a) for two values, (1, a, 2) for
        // three; a null first or second prints as null.
        return third == null ? "(" + first + ", " + second + ")" : "(" + first + ", " + second + ", " + third + ")";
    }
}
