package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects the labels review providers attach to the commits of the log: first the sources,
 * then one label per commit.
 */
public interface ChangeListener2 {
    void addSource(@NotNull PullRequestSource source);

    /**
     * @param label      what is shown, a text or a {@link LinkAction}
     * @param active     whether the label stands for something still open
     * @param annotation what the provider attaches to the commit, if anything
     */
    void addRef(@NotNull Object label, @NotNull CommitId commitId, @NotNull PullRequestSource source, boolean active,
                @Nullable Object annotation);
}
