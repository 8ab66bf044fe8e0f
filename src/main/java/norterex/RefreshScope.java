package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A part of a repository that a refresh covers: a target and how much of it. ALL covers every
 * target fully.
 */
public final class RefreshScope {
    public static final RefreshScope ALL = new RefreshScope(null, ScopeKind.FULL);

    @Nullable
    private final LogTarget target;
    private final ScopeKind kind;

    /** A null target stands for every target. */
    public RefreshScope(@Nullable LogTarget target, @NotNull ScopeKind kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof RefreshScope && ((RefreshScope) obj).target == target && ((RefreshScope) obj).kind == kind;
    }

    @Override
    public int hashCode() {
        return Objects.hash(target, kind);
    }
}
