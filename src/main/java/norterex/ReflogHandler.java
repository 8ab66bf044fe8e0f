/*
 * Runs "git reflog" for the chosen repository as a background job: perform hands the job built by
 * createJob to the task group under the title Reflog.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Branch > Reflog: shows where HEAD has been, newest first.
 */
final class ReflogHandler extends RepositoryJobHandler {
    private final TaskGroup taskGroup;

    ReflogHandler(@NotNull TaskGroup taskGroup, @NotNull ActionContext context) {
        super(context);
        this.taskGroup = taskGroup;
    }

    @Override
    protected void perform(@NotNull RepoRoot repository) {
        taskGroup.submit(createJob(repository), new JobOptions("Reflog"));
    }

    @NotNull
    static GitOperation createJob(@NotNull GitEnvironment root) {
        // Asks git for the latest 100 entries, with dates in ISO form.
        return GitJob.operation(root, "Reflog", (git, env) -> GitJob.output(git, "reflog", "-n", "100", "--date=iso"));
    }
}
