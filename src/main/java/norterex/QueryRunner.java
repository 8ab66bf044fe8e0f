package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs a query against a repository's commit order, for instance the commit-graph cache.
 */
public interface QueryRunner {
    void runQuery(@NotNull Query query);

    /**
     * A query. How its GitException is reported is up to the runner.
     */
    interface Query {
        void run(@NotNull CommitOrdering ordering) throws GitException;
    }
}
