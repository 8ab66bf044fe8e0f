/*
 * Fetch Tags builds a git operation that runs fetch --all --tags and queues it on the task group
 * under the same title, rather than running it directly.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Remote > Fetch Tags: fetches all tags of all remotes, also those on no fetched branch.
 */
final class FetchTagsHandler extends RepositoryJobHandler {
    private final TaskGroup taskGroup;

    FetchTagsHandler(@NotNull ActionContext context, @NotNull TaskGroup taskGroup) {
        super(context);
        this.taskGroup = taskGroup;
    }

    @Override
    protected boolean isEnabled(@NotNull RepoRoot repository) {
        // A git-svn clone is excluded even when it has remotes, and a repository without remotes
        // has nothing to fetch.
        return !isSvn(repository) && !listRemotes(repository).isEmpty();
    }

    @Override
    protected void perform(@NotNull RepoRoot repository) {
        taskGroup.submit(createJob(repository), new JobOptions("Fetch Tags"));
    }

    @NotNull
    static GitOperation createJob(@NotNull GitEnvironment root) {
        return GitJob.operation(root, "Fetch Tags", (git, env) -> {
            GitJob.run(git, "fetch", "--all", "--tags");
            return null;
        });
    }
}
