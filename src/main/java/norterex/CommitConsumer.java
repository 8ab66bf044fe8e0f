package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Receives each walked commit, children before parents, with its tracked paths, the parents the
 * walk follows and whether it counts as a change. Returning false stops the walk.
 */
interface CommitConsumer {
    boolean accept(@NotNull Object node, FileChange[] entries, @NotNull List parents, boolean complete);
}
