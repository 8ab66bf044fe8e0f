/*
 * Task created by refreshWith. When executed, it asks the owning graph to load with the stored
 * commit set, update mode and force flag, passing on the progress dialog and commit filter it
 * receives.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class GraphRefreshTask extends BaseTask {
    final Set commitIds;
    final UpdateMode2 mode;
    final boolean force;
    final AbstractLogGraph owner;

    GraphRefreshTask(AbstractLogGraph owner, GitEnvironment commit, String name, Set viewCommits, UpdateMode2 mode, boolean force) {
        super(commit, name);
        this.owner = owner;
        this.commitIds = viewCommits;
        this.mode = mode;
        this.force = force;
    }

    @Override
    protected void execute(@NotNull ProgressDialog progressDialog, @NotNull CommitFilter commitFilter) throws GitException {
        this.owner.loadGraph(this.commitIds, this.mode, this.force, progressDialog, commitFilter);
    }
}
