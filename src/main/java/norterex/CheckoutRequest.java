package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a checkout was asked for: the repository, and the branch to check out by its name (null
 * for the commit alone, as a detached HEAD).
 */
public final class CheckoutRequest implements Labelled {
    private final GitEnvironment environment;
    @Nullable
    private final RefName ref;

    public CheckoutRequest(@NotNull GitEnvironment environment, @Nullable RefName ref) {
        this.environment = environment;
        this.ref = ref;
    }

    @Override
    @NotNull
    public GitEnvironment getRepoItem() {
        return environment;
    }

    /** The branch; null for the commit alone. */
    @Override
    @Nullable
    public RefName get() {
        return ref;
    }
}
