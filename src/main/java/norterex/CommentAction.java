package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates a pull request from a branch to its upstream; false when it did not start.
 */
public interface CommentAction {
    boolean apply(@NotNull RepoKey key, @NotNull RefName branch, @NotNull RefName upstream);
}
