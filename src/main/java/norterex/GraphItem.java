package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The row a column of the log graph table paints: a commit of the graph.
 */
interface GraphItem {

    @NotNull
    Commit getCommit();
}
