package norterex;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The git operations on one repository (branch switching and moving, merge, rebase, commit, tag,
 * fetch and push), run with the git program of a {@link ClientEnvironment}, plus its repository
 * handle and in-process commit access. Git-Flow runs its steps through it.
 */
public class RepoContext extends GitCommand {
    private final ClientEnvironment environment;
    private RefCommits refCommits;

    public RepoContext(@NotNull ClientEnvironment environment) {
        super(environment.getGitEnvironment(), environment.getExecutor());
        this.environment = environment;
    }

    @NotNull
    public RepoConfig getRepository() {
        return environment.getRepository();
    }

    /** Same as {@link #getRepository()}. */
    @NotNull
    public RepoConfig repo() {
        return getRepository();
    }

    /** The config validator that reports problems of the repository's settings. */
    @NotNull
    public RepositoryValidator getLog() {
        return environment.getValidator();
    }

    /** Same as {@link #getLog()}. */
    @NotNull
    public RepositoryValidator logger() {
        return getLog();
    }

    /** In-process access to the commits and files of the repository, made on first use. */
    @NotNull
    public synchronized RefCommits getRefCommits() {
        if (refCommits == null) {
            refCommits = new RefCommits(getRepository().getRepository());
        }
        return refCommits;
    }

    /**
     * Checks out target: a local branch is checked out as HEAD, any other ref or a commit as a
     * detached HEAD. With newBranch, that branch is created at target first; merge carries local
     * changes over (checkout -m), forced discards them.
     */
    public void switchTo(@NotNull BranchName target, @Nullable RefName newBranch, boolean merge, boolean forced,
                         @NotNull PromptPolicy prompt, @NotNull ProgressMonitor2 monitor, @NotNull ProgressDialog progress) {
        final List<String> args = new ArrayList<>();
        if (forced) {
            args.add("--force");
        }
        if (merge) {
            args.add("--merge");
        }
        if (newBranch != null) {
            args.add("-b");
            args.add(newBranch.getBranchName());
        }
        args.add(target instanceof RefName ref && ref.isLocalBranch() && newBranch == null ? ref.getBranchName() : target.getName());
        if (newBranch == null && !(target instanceof RefName ref && ref.isLocalBranch())) {
            args.add("--detach");
        }
        progress.setText("Checking out " + target.getDisplayName());
        run("checkout", args, monitor);
        prompt.notifyChanged(getRepository(), target, true);
    }

    /** Same as {@link #switchTo}, for callers that pass credentials. */
    public void switchBranch(@NotNull BranchName target, @Nullable RefName newBranch, boolean merge, boolean forced,
                             @NotNull PromptPolicy prompt, @NotNull ProgressMonitor2 monitor, @NotNull PasswordProvider passwords) {
        switchTo(target, newBranch, merge, forced, prompt, monitor, ProgressDialog.DEFAULT);
    }

    /** Fast-forwards the checked-out branch (and the working tree) to source; fails if that needs a merge. */
    public void fastForward(@NotNull BranchName source, @NotNull ProgressMonitor2 monitor) {
        run("merge", List.of("--ff-only", source.getName()), monitor);
    }

    /** Sets the branch to the commit without touching the working tree; reason goes to the reflog. */
    public void moveBranch(@NotNull RefName branch, @NotNull CommitId commit, @Nullable String reason, @NotNull ProgressMonitor2 monitor) {
        updateRef(branch, commit, reason, monitor);
    }

    /** Sets ref to the commit; reason goes to the reflog. */
    public void updateRef(@NotNull RefName ref, @NotNull CommitId commit, @Nullable String reason, @NotNull ProgressMonitor2 monitor) {
        final List<String> args = new ArrayList<>();
        if (reason != null) {
            args.add("-m");
            args.add(reason);
        }
        args.add(ref.getFullName());
        args.add(commit.getHash());
        run("update-ref", args, monitor);
    }

    /** Points ref at target as a symbolic ref; {@link RefName#NONE} stands for HEAD. */
    public void updateRef(@NotNull RefName ref, @NotNull RefName target, @Nullable String reason, @NotNull ProgressMonitor2 monitor) {
        final List<String> args = new ArrayList<>();
        if (reason != null) {
            args.add("-m");
            args.add(reason);
        }
        args.add(ref.equals(RefName.NONE) ? RefName.HEAD.getFullName() : ref.getFullName());
        args.add(target.getFullName());
        run("symbolic-ref", args, monitor);
    }

    /** Creates branch at start (HEAD when null); force moves an existing branch. */
    public void createBranch(@NotNull RefName branch, @Nullable BranchName start, boolean force, @NotNull ProgressMonitor2 monitor) {
        final List<String> args = new ArrayList<>();
        if (force) {
            args.add("--force");
        }
        args.add(branch.getBranchName());
        if (start != null) {
            args.add(start.getName());
        }
        run("branch", args, monitor);
    }

    /** Makes the local branch track the remote branch. */
    public void setTracking(@NotNull RefName branch, @NotNull RefName remoteBranch, @NotNull ProgressMonitor2 monitor) {
        run("branch", List.of("--set-upstream-to=" + remoteBranch.getShortName(), branch.getBranchName()), monitor);
    }

    /** Deletes the local branch, merged or not. */
    public void deleteLocalBranch(@NotNull RefName branch, @NotNull ProgressMonitor2 monitor) {
        run("branch", List.of("-D", branch.getBranchName()), monitor);
    }

    /**
     * Merges source into HEAD. commit false stops before the merge commit, fastForward false
     * always makes a merge commit, squash stages the changes without merging history.
     */
    public void merge(@NotNull BranchName source, boolean commit, boolean fastForward, boolean squash,
                      @Nullable String message, @NotNull ProgressMonitor2 monitor) {
        final List<String> args = new ArrayList<>();
        args.add(fastForward ? "--ff" : "--no-ff");
        if (squash) {
            args.add("--squash");
        } else {
            args.add(commit ? "--commit" : "--no-commit");
            args.add("--no-edit");
        }
        if (message != null && !squash) {
            args.add("-m");
            args.add(message);
        }
        args.add(source.getName());
        run("merge", args, monitor);
    }

    /**
     * Rebases branch onto target, or only its commits after base when base is given; the branch is
     * checked out afterwards.
     */
    public void rebase(@NotNull RefName branch, @Nullable CommitId base, @NotNull BranchName target, boolean preserveMerges,
                       @NotNull ProgressMonitor2 monitor, @NotNull PasswordProvider passwords, @NotNull CommitFilter filter) {
        final List<String> args = new ArrayList<>();
        if (preserveMerges) {
            args.add("--rebase-merges");
        }
        if (base != null) {
            args.add("--onto");
            args.add(target.getName());
            args.add(base.getHash());
        } else {
            args.add(target.getName());
        }
        args.add(branch.getBranchName());
        run("rebase", args, monitor, false, null, null, filter);
    }

    /** Commits the index; a null message takes the prepared merge or squash message. */
    public void commit(@Nullable String message, @Nullable String author, @NotNull ProgressMonitor2 monitor, @NotNull PasswordProvider passwords) {
        final List<String> args = new ArrayList<>();
        if (message != null) {
            args.add("-m");
            args.add(message);
        } else {
            args.add("--no-edit");
        }
        if (author != null) {
            args.add("--author=" + author);
        }
        run("commit", args, monitor);
    }

    /**
     * True when the squash merge left nothing to commit, i.e. its changes are already in HEAD.
     */
    public boolean hasSquashMerge() {
        return isIndexClean();
    }

    /** True when no tracked file differs from the index. */
    public boolean isWorkingTreeClean() {
        return run("diff", List.of("--quiet"), ProgressMonitor2.SILENT, false, null, new int[]{1}, null) == 0;
    }

    /** True when the index equals HEAD. */
    public boolean isIndexClean() {
        return run("diff", List.of("--cached", "--quiet"), ProgressMonitor2.SILENT, false, null, new int[]{1}, null) == 0;
    }

    /**
     * Tells prompt that the repository changed, and fails when a merge, rebase or cherry-pick is
     * still unfinished, e.g. stopped by conflicts.
     */
    public void handleUnfinished(@NotNull PromptPolicy prompt, @NotNull ProgressMonitor2 monitor) {
        final RepoConfig repository = getRepository();
        prompt.notifyChanged(repository, repository.getHeadState(), true);
        if (repository.isMerging() || repository.isRebasing() || repository.isCherryPicking()
                || Files.exists(repository.getGitDir().resolve("MERGE_HEAD"))) {
            monitor.onConflict();
            throw new GitException("The operation is unfinished.", "Resolve the conflicts and finish it first.");
        }
    }

    /** Tags base with name; force replaces an existing tag, a message makes an annotated tag. */
    public void resetBranch(@NotNull String name, @NotNull BranchName base, boolean force, @Nullable String message,
                            @NotNull ProgressMonitor2 monitor) {
        final List<String> args = new ArrayList<>();
        if (force) {
            args.add("--force");
        }
        if (message != null) {
            args.add("-a");
            args.add("-m");
            args.add(message);
        }
        args.add(name);
        args.add(base.getName());
        run("tag", args, monitor);
    }

    /** A step run by {@link #runOperation}. */
    public interface Operation {
        void run(@NotNull ProgressMonitor2 monitor, @NotNull PasswordProvider passwords) throws GitException;
    }

    /**
     * Runs the step as the named operation: its messages go to monitor under the name, and with
     * refresh the repository's refs are re-read afterwards.
     */
    public void runOperation(@NotNull Operation operation, @NotNull String name, boolean refresh, @NotNull ProgressMonitor2 monitor,
                             @NotNull PasswordProvider passwords, @NotNull TagInfo tagInfo, @NotNull UiContext uiContext) {
        monitor.info(name + "...");
        operation.run(new ProgressMonitor2() {
            @Override
            public void info(@NotNull String message) {
                monitor.info(name + ": " + message);
            }

            @Override
            public void log(@NotNull String message) {
                monitor.log(name + ": " + message);
            }

            @Override
            public void warning(@NotNull String message) {
                monitor.warning(name + ": " + message);
            }

            @Override
            public void onConflict() {
                monitor.onConflict();
            }
        }, passwords);
        if (refresh) {
            getRepository().getRepository().getRefDatabase().refresh();
        }
    }

    /** Fetches the remote's branches and tags. */
    public void fetch(@NotNull RemoteName remote, @NotNull ProgressMonitor2 monitor, @NotNull PasswordProvider passwords) {
        run("fetch", List.of(remote.getName()), monitor);
    }

    /**
     * Fetches the ref specs from the remote (remote ref to local remote-tracking ref). atomic
     * updates either all local refs or none; failOnReject throws when git reports a failed fetch,
     * otherwise false is returned for it.
     *
     * @return true when the fetch succeeded
     */
    public boolean updateRemoteRefs(@NotNull RemoteName remote, @NotNull List<?> refSpecs, boolean atomic, boolean failOnReject,
                                    @NotNull ProgressMonitor2 monitor, @NotNull ProgressDialog progress) {
        progress.setText("Fetching from " + remote.getName());
        return transfer("fetch", remote, refSpecs, atomic, failOnReject, monitor);
    }

    private boolean transfer(@NotNull String command, @NotNull RemoteName remote, @NotNull List<?> refSpecs, boolean atomic, boolean failOnReject,
                             @NotNull ProgressMonitor2 monitor) {
        final List<String> args = new ArrayList<>();
        if (atomic) {
            args.add("--atomic");
        }
        args.add(remote.getName());
        for (Object spec : refSpecs) {
            args.add(spec.toString());
        }
        return run(command, args, monitor, false, null, failOnReject ? null : new int[]{1, 128}, null) == 0;
    }

    /**
     * Pushes the ref specs to the remote; force also replaces remote refs that are no ancestors.
     *
     * @return true when the push FAILED
     */
    public boolean push(@NotNull RemoteName remote, @NotNull List<?> refSpecs, boolean force, @NotNull ProgressMonitor2 monitor,
                        @NotNull PasswordProvider passwords) {
        final List<Object> specs = new ArrayList<>();
        for (Object spec : refSpecs) {
            specs.add(force && !spec.toString().startsWith("+") ? "+" + spec : spec);
        }
        return !transfer("push", remote, specs, false, false, monitor);
    }
}
