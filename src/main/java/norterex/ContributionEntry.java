package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A selected item menus are contributed for, at the commit it was selected in.
 */
public interface ContributionEntry<T> {
    @NotNull
    T getValue();

    @NotNull
    CommitId getCommitId();
}
