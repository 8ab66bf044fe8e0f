package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The name of a configured remote, such as "origin".
 */
public final class RemoteName {

    private final String name;

    public RemoteName(@NotNull String name) {
        this.name = name;
    }

    /** The same remote as other. */
    public RemoteName(@NotNull RemoteName other) {
        this(other.name);
    }

    @NotNull
    public String getName() {
        return this.name;
    }

    /** Tells whether both are the same remote; two nulls count as the same. */
    public static boolean isSameRemote(@Nullable RemoteName a, @Nullable RemoteName b) {
        return Objects.equals(a, b);
    }

    /** Same as {@link #isSameRemote}. */
    public static boolean matches(@Nullable RemoteName a, @Nullable RemoteName b) {
        return isSameRemote(a, b);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof RemoteName other && this.name.equals(other.name);
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }

    @Override
    public String toString() {
        return this.name;
    }
}
