package norterex;

import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state of the view a drag happens in: the repository root shown there, and whether dropping
 * is disabled at the moment (e.g. while the view is busy).
 */
public final class DragContext {
    @NotNull
    private final Function<Boolean, RepoRoot> rootResolver;
    @NotNull
    private final BooleanSupplier disabled;

    /**
     * @param rootResolver gives the root of the view; its argument tells whether a root that is
     *                     still loading may be waited for
     */
    public DragContext(@NotNull Function<Boolean, RepoRoot> rootResolver, @NotNull BooleanSupplier disabled) {
        this.rootResolver = rootResolver;
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled.getAsBoolean();
    }

    @Nullable
    public RepoRoot resolveRoot(boolean wait) {
        return rootResolver.apply(wait);
    }

    /**
     * A ref the graph shows only as an auxiliary label: one that does not point at the commit it
     * is shown on.
     */
    public static boolean isHiddenRef(@NotNull RefEntry ref) {
        return !ref.isCommit();
    }

    /**
     * A row that is not a real commit, e.g. the working tree or an unresolved ref.
     */
    public static boolean isSpecialCommit(@NotNull Commit commit) {
        return commit.getCommitId() == null;
    }
}
