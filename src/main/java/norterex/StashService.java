package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.SneakyThrows;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Saves, applies and drops stashes with "git stash"; the stash list is read with JGit.
 */
public final class StashService extends GitCommand {
    private final RepoConfig repository;

    public StashService(@NotNull GitEnvironment environment, @NotNull GitContext context, @NotNull RepoConfig repository) {
        super(environment, context);
        this.repository = repository;
    }

    /**
     * Stashes all local changes; keepIndex leaves the staged changes in place, includeUntracked
     * stashes untracked files too. Returns the new stash, or null when there was nothing to stash.
     */
    @Nullable
    public Graft save(boolean keepIndex, boolean includeUntracked, @Nullable String message, @NotNull ProgressMonitor2 feedback) throws GitException {
        return save(null, keepIndex, includeUntracked, message, feedback);
    }

    /** Like {@link #save(boolean, boolean, String, ProgressMonitor2)}, but only the changes of files. */
    @Nullable
    public Graft save(@Nullable List<RepoPath> files, boolean keepIndex, boolean includeUntracked, @Nullable String message,
                      @NotNull ProgressMonitor2 feedback) throws GitException {
        final Graft before = findStash(0);
        final List<String> args = new ArrayList<>();
        args.add("push");
        if (keepIndex) {
            args.add("--keep-index");
        }
        if (includeUntracked) {
            args.add("--include-untracked");
        }
        if (message != null) {
            args.add("--message");
            args.add(message);
        }
        if (files != null) {
            args.add("--");
            for (RepoPath file : files) {
                args.add(file.getPath());
            }
        }
        run("stash", args, feedback);
        final Graft after = findStash(0);
        return after == null || (before != null && before.getCommitId().equals(after.getCommitId())) ? null : after;
    }

    /**
     * Applies the stash commit to the working tree; restoreIndex also restores what was staged,
     * drop removes the stash once it applied.
     */
    public void apply(@NotNull CommitId stash, boolean restoreIndex, boolean drop, @NotNull ProgressMonitor2 feedback) throws GitException {
        final List<String> args = new ArrayList<>();
        args.add("apply");
        if (restoreIndex) {
            args.add("--index");
        }
        args.add(stash.getName());
        run("stash", args, feedback);
        if (drop) {
            drop(stash, feedback);
        }
    }

    /** Removes the stash whose commit is stash from the stash list. */
    public void drop(@NotNull CommitId stash, @NotNull ProgressMonitor2 feedback) throws GitException {
        final List<Graft> stashes = list();
        for (Graft graft : stashes) {
            if (graft.getCommitId().equals(stash)) {
                final List<String> args = new ArrayList<>();
                args.add("drop");
                args.add(graft.getName());
                run("stash", args, feedback);
                return;
            }
        }
        throw new GitException("No stash with commit " + stash.getName());
    }

    /** The stashes, newest first. */
    @NotNull
    @SneakyThrows
    public List<Graft> list() {
        final List<Graft> result = new ArrayList<>();
        final Collection<RevCommit> commits = Git.wrap(repository.getRepository()).stashList().call();
        int index = 0;
        for (RevCommit commit : commits) {
            result.add(new Graft("stash@{" + index + "}", CommitIdConverter.fromObjectId(commit),
                    commit.getFullMessage(), commit.getCommitTime() * 1000L));
            index++;
        }
        return result;
    }

    @Nullable
    private Graft findStash(int index) {
        final List<Graft> stashes = list();
        return index < stashes.size() ? stashes.get(index) : null;
    }
}
