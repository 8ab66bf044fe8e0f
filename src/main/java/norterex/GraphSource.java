package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where a log graph view takes the graph of one repository from: the repository, and the graph
 * its last load produced.
 */
public interface GraphSource {

    /** The repository the graph is of. */
    @NotNull
    GitEnvironment getCommit();

    @NotNull
    GraphResult getResult();

    /** A name for the log. */
    @NotNull
    String getName();
}
