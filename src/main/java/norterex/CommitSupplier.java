package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the commits selected in a log window at the moment an action asks, for the branch list's
 * primary and secondary actions.
 */
@FunctionalInterface
public interface CommitSupplier {
    @NotNull
    List<Commit> getCommits();
}
