package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A log graph as a log graph view shows it: the repository it is of, and whether its load ran to
 * the end or it is an interim graph.
 */
public interface Graph {

    @NotNull
    GitEnvironment getCommit();

    boolean isComplete();
}
