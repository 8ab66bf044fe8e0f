package norterex;

import com.miratra.norterex.AppEnvironment;

import org.jetbrains.annotations.NotNull;

/**
 * Brings the submodules of a repository to the commits the repository records, registering and
 * cloning those not yet there, nested submodules too; shared by the update command and its quick
 * variant.
 */
final class SubmoduleUpdater {
    private final TaskGroup taskGroup;

    SubmoduleUpdater(@NotNull RepositoryState repoState, @NotNull AppEnvironment env, @NotNull ActionContext context, @NotNull TaskGroup taskGroup) {
        this.taskGroup = taskGroup;
    }

    /** Queues the update of all submodules of the repository. */
    void update(@NotNull GitEnvironment root) {
        taskGroup.submit(createJob(root), new JobOptions("Update Submodules"));
    }

    @NotNull
    static GitOperation createJob(@NotNull GitEnvironment root) {
        return GitJob.operation(root, "Update Submodules", (git, env) -> {
            GitJob.run(git, "submodule", "update", "--init", "--recursive");
            return null;
        });
    }
}
