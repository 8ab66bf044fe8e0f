package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import com.miratra.io.IoUtil;
import com.miratra.io.StreamUtil;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.RepositoryState;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RebaseState {

    private static final Logger2 logger = LogFactory.getLogger("norterex.core.rebase");

    private final @Nullable CommitId origHead;
    /**
     * Commit from the first column of the last line of the rewritten file, normalized; null when
     * that file is absent.
     */
    private final @Nullable CommitId rewritten;
    private final @Nullable CommitId onto;
    private final @Nullable CommitId amendedCommit;
    private final @Nullable List<CommitId> todoEntries;
    private final @Nullable List<CommitId> doneEntries;
    /**
     * The rebase-apply next value minus one; Integer.MAX_VALUE in merge and interactive states or
     * when next does not parse.
     */
    private final int currentStep;
    private final @Nullable String headName;
    private final @Nullable CommitInfo headCommit;
    private final boolean interactive;
    private final @NotNull RebaseMode mode;
    private final @Nullable String message;

    public static @Nullable RebaseState fromRepository(RepoConfig repo) {
        try {
            final RepositoryState state = RepoConfig.getRepositoryState(repo.getRepository());
            if (state == RepositoryState.REBASING_REBASING) {
                return rebaseApplyState(repo);
            } else if (state == RepositoryState.REBASING_MERGE) {
                return rebaseMergeState(repo);
            } else if (state == RepositoryState.REBASING_INTERACTIVE) {
                return rebaseInteractiveState(repo);
            } else {
                return null;
            }
        } catch (GitException x) {
            // Only GitException is caught; it is logged and null is returned, the same result as
            // when no rebase is in progress.
            logger.e(x.getMessage());
            return null;
        }
    }

    /**
     * Null when the path is not a regular file; contents are decoded as UTF-8 and trimmed, and an
     * IOException is wrapped in an unchecked GitException.
     */
    public static @Nullable String readTrimmed(Path path) {
        if (Files.isRegularFile(path)) {
            try (InputStream in = Files.newInputStream(path)) {
                final byte[] bytes = StreamUtil.readAll(in);
                return new String(bytes, StandardCharsets.UTF_8).trim();
            } catch (IOException e) {
                throw new GitException(e);
            }
        }
        return null;
    }

    private static RebaseState rebaseApplyState(RepoConfig repo) {
        final Repository repository = repo.getRepository();
        final Path gitDir = repository.getDirectory().toPath();
        final Path rebaseApply = gitDir.resolve("rebase-apply");
        final CommitId origHead = RepoConfig.resolveCommitFromFile(rebaseApply.resolve("orig-head"), repository);
        final CommitId curCommit = RepoConfig.resolveCommitFromFile(rebaseApply.resolve("original-commit"), repository);
        final CommitId onto = RepoConfig.resolveCommitFromFile(rebaseApply.resolve("onto"), repository);
        final CommitId rewritten = readRewritten(rebaseApply.resolve("rewritten"), repository);
        final String headName = readTrimmed(rebaseApply.resolve("head-name"));
        // headCommit is the commit info of original-commit, or null when that resolves to null.
        final CommitInfo headCommit = curCommit != null ? repo.requireCommitInfo(curCommit) : null;
        // Example: a next file holding 3 gives currentStep 2; text that does not parse as an int
        // keeps Integer.MAX_VALUE.
        int sequenceOrigin = 0;
        int currentStep = Integer.MAX_VALUE;
        try {
            final String next = PathUtils.orEmpty(readTrimmed(rebaseApply.resolve("next")));
            currentStep = Integer.parseInt(next) - 1;
        } catch (NumberFormatException ignored) {
        }
        final String message = readMessage(rebaseApply);
        return new RebaseState(origHead, rewritten, onto, null, null, null,
                currentStep, headName, headCommit, false, RebaseMode.apply, message);
    }

    /**
     * Reads the same files as the apply reader but from rebase-merge, with no step counter, so
     * currentStep is always Integer.MAX_VALUE.
     */
    private static RebaseState rebaseMergeState(RepoConfig repo) {
        final Repository repository = repo.getRepository();
        final Path gitDir = repository.getDirectory().toPath();
        final Path rebaseMerge = gitDir.resolve("rebase-merge");
        final CommitId origHead = RepoConfig.resolveCommitFromFile(rebaseMerge.resolve("orig-head"), repository);
        final CommitId curCommit = RepoConfig.resolveCommitFromFile(rebaseMerge.resolve("original-commit"), repository);
        final CommitId onto = RepoConfig.resolveCommitFromFile(rebaseMerge.resolve("onto"), repository);
        final CommitId rewritten = readRewritten(rebaseMerge.resolve("rewritten"), repository);
        final String headName = readTrimmed(rebaseMerge.resolve("head-name"));
        final CommitInfo headCommit = curCommit != null ? repo.requireCommitInfo(curCommit) : null;
        final String message = readMessage(rebaseMerge);
        return new RebaseState(origHead, rewritten, onto, null, null, null,
                Integer.MAX_VALUE, headName, headCommit, false, RebaseMode.merge, message);
    }

    private static RebaseState rebaseInteractiveState(RepoConfig repo) {
        final Repository repository = repo.getRepository();
        final Path gitDir = repository.getDirectory().toPath();
        final Path rebaseMerge = gitDir.resolve("rebase-merge");
        final CommitId origHead = RepoConfig.resolveCommitFromFile(rebaseMerge.resolve("orig-head"), repository);
        // The commit being amended: original-commit if it resolves, otherwise the abbreviated id
        // in stopped-sha.
        CommitId amendForce = RepoConfig.resolveCommitFromFile(rebaseMerge.resolve("original-commit"), repository);
        if (amendForce == null) {
            amendForce = readStoppedCommit(repo);
        }
        final CommitId onto = RepoConfig.resolveCommitFromFile(rebaseMerge.resolve("onto"), repository);
        // Split or modify is chosen only when findSplitCommit confirms the amend commit; the
        // norterex-split marker file then selects split.
        final CommitId amend = findSplitCommit(origHead, onto, rebaseMerge, repo);
        RebaseMode mode = RebaseMode.interactive;
        if (amend != null) {
            mode = Files.isRegularFile(rebaseMerge.resolve("norterex-split")) ? RebaseMode.split : RebaseMode.modify;
        }
        List<CommitId> todoEntries = readTodoFile("git-rebase-todo", repo);
        List<CommitId> doneEntries = null;
        try {
            doneEntries = readTodoFile("done", repo);
        } catch (GitException x) {
            logger.d(x.getMessage());
        }
        if (todoEntries != null) {
            if (amendForce != null) {
                if (mode != RebaseMode.modify && mode != RebaseMode.split && !todoEntries.contains(amendForce)) {
                    todoEntries.add(0, amendForce);
                }
                if (doneEntries != null && mode != RebaseMode.modify) {
                    doneEntries.remove(amendForce);
                }
            }
        } else {
            doneEntries = null;
        }
        CommitId rewritten = readRewritten(rebaseMerge.resolve("rewritten"), repository);
        String headName = readTrimmed(rebaseMerge.resolve("head-name"));
        final CommitInfo headCommit;
        // headCommit comes from amendForce, whereas amendedCommit holds findSplitCommit's result,
        // which is null unless the amend checks pass.
        headCommit = amendForce != null ? repo.requireCommitInfo(amendForce) : null;
        String message = readMessage(rebaseMerge);
        return new RebaseState(origHead, rewritten, onto, amend, todoEntries, doneEntries,
                Integer.MAX_VALUE, headName, headCommit, true, mode, message);
    }

    private static @Nullable String readMessage(Path rebaseMerge) {
        final Path todo = rebaseMerge.resolve("message");
        return readTrimmed(todo);
    }

    private static @Nullable CommitId findSplitCommit(@Nullable CommitId origHead, @Nullable CommitId onto,
                                                      @NotNull Path rebaseMerge, @NotNull RepoConfig repo) {
        if (origHead == null || onto == null) {
            return null;
        }
        CommitId expectedAmend = RepoConfig.resolveCommitFromFile(
                rebaseMerge.resolve("amend"), repo.getRepository());
        if (expectedAmend == null) {
            return null;
        }
        List<CommitId> pickAndSquash = new ArrayList<>();
        CommitId curCommit = origHead;
        while (!Objects.equals(curCommit, onto)) {
            List<CommitId> parents = repo.requireCommitInfo(curCommit).getParents();
            if (parents.isEmpty()) {
                pickAndSquash.clear();
                break;
            } else {
                pickAndSquash.add(curCommit);
                curCommit = parents.get(0);
            }
        }
        if (pickAndSquash.size() == 0) {
            return null;
        }
        final CommitId amendForce = pickAndSquash.remove(pickAndSquash.size() - 1);
        if (!Objects.equals(amendForce, expectedAmend)) {
            return null;
        }
        List<CommitId> todos = readTodoFile("git-rebase-todo", repo);
        if (todos == null) {
            return null;
        }
        for (CommitId todo : todos) {
            if (pickAndSquash.isEmpty()) {
                return null;
            }
            CommitId commit = pickAndSquash.remove(pickAndSquash.size() - 1);
            if (!commit.equals(todo)) {
                return null;
            }
        }
        return pickAndSquash.isEmpty() ? amendForce : null;
    }

    /**
     * Returns the commit of the first column of the last non-empty line of the given file.
     */
    private static @Nullable CommitId readRewritten(Path path, Repository repo) {
        if (Files.isRegularFile(path)) {
            try (BufferedReader reader = Files.newBufferedReader(path)) {
                CommitId last = null;
                String line = reader.readLine();
                while (line != null) {
                    if (!line.trim().isEmpty()) {
                        final List<String> parts = PathUtils.split(line, " ", false);
                        // Each non-blank line must split on a space into exactly two parts, else
                        // the IOException is wrapped into GitException; an unparsable first part
                        // throws GitException directly. For lines A1 B1 and A2 B2 the result is
                        // A2, passed through normalizeCommitOrNull.
                        if (parts.size() == 2) {
                            try {
                                last = CommitIdConverter.parse(parts.get(0));
                            } catch (GitException x) {
                                throw new GitException(IoUtil.displayName(path) + " contains invalid SHA.");
                            }
                        } else {
                            throw new IOException("Invalid rewritten file '" + IoUtil.displayName(path) + "'");
                        }
                    }
                    line = reader.readLine();
                }
                return RepoConfig.normalizeCommitOrNull(last, repo);
            } catch (IOException e) {
                throw new GitException(e);
            }
        } else {
            return null;
        }
    }

    private static @Nullable CommitId readStoppedCommit(RepoConfig repo) {
        final Path gitDir = repo.getRepository().getDirectory().toPath();
        // stopped-sha holds an abbreviated id, resolved with resolveAbbreviatedCommit; null when
        // the file is absent.
        Path stoppedSha = gitDir.resolve("rebase-merge").resolve("stopped-sha");
        if (Files.isRegularFile(stoppedSha)) {
            String abbreviated = readTrimmed(stoppedSha);
            return abbreviated != null ? repo.resolveAbbreviatedCommit(abbreviated) : null;
        } else {
            return null;
        }
    }

    private static @Nullable List<CommitId> readTodoFile(String name, RepoConfig repo) {
        final Path gitDir = repo.getRepository().getDirectory().toPath();
        final Path path = gitDir.resolve("rebase-merge").resolve(name);
        if (Files.isRegularFile(path)) {
            // Lines starting with core.commentChar, or with # when that key is unset, are skipped
            // as comments.
            String commentPrefix = repo.getConfig().getString("core", null, "commentChar");
            if (commentPrefix == null) {
                commentPrefix = "#";
            }
            try {
                final List<CommitId> commits = new ArrayList<>();
                final RebaseTodoCommitReader parser = new RebaseTodoCommitReader(commentPrefix, commits, repo);
                final String errorMessage = parser.parseFile(path);
                // Any non-null parser result, including the one returned for a noop file, is
                // logged at debug level and turns the result into null; an IOException becomes
                // GitException.
                if (errorMessage != null) {
                    logger.d(errorMessage);
                    return null;
                }
                return commits;
            } catch (IOException e) {
                throw new GitException(e);
            }
        } else {
            return null;
        }
    }

    /**
     * Resolves "rebase-merge/norterex-split" under the given path, so that path must be the git
     * directory. Does nothing when disabled; an existing marker makes createFile fail, which
     * throws GitException.
     */
    public static void markSplit(boolean enabled, Path rebaseMergePath) throws GitException {
        if (enabled) {
            final Path norteRexSplitPath = rebaseMergePath.resolve("rebase-merge/norterex-split");
            try {
                Files.createFile(norteRexSplitPath);
            } catch (Exception e) {
                throw new GitException("Failed to create " + norteRexSplitPath, e);
            }
        }
    }

    /**
     * Stores both lists by reference; the interactive reader finishes editing them before this
     * call.
     */
    private RebaseState(@Nullable CommitId origHead, @Nullable CommitId rewritten, @Nullable CommitId onto,
                        @Nullable CommitId amendedCommit, @Nullable List<CommitId> todoEntries,
                        @Nullable List<CommitId> doneEntries, int currentStep, @Nullable String headName,
                        @Nullable CommitInfo headCommit, boolean interactive, @NotNull RebaseMode mode, @Nullable String message) {
        this.origHead = origHead;
        this.rewritten = rewritten;
        this.onto = onto;
        this.amendedCommit = amendedCommit;
        this.todoEntries = todoEntries;
        this.doneEntries = doneEntries;
        this.currentStep = currentStep;
        this.headName = headName;
        this.headCommit = headCommit;
        this.interactive = interactive;
        this.mode = mode;
        this.message = message;
    }

    public @Nullable CommitId getOrigHead() {
        return origHead;
    }

    public @Nullable CommitId getRewritten() {
        return rewritten;
    }

    public @Nullable CommitId getOnto() {
        return onto;
    }

    public @Nullable CommitId getAmendedCommit() {
        return amendedCommit;
    }

    public @Nullable String getHeadName() {
        return headName;
    }

    public @Nullable CommitInfo getHeadCommit() {
        return headCommit;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public @NotNull RebaseMode getMode() {
        return mode;
    }

    /**
     * Callers get unmodifiable views of the stored lists.
     */
    public @Nullable List<CommitId> getTodoEntries() {
        return todoEntries != null ? Collections.unmodifiableList(todoEntries) : null;
    }

    public @Nullable List<CommitId> getDoneEntries() {
        return doneEntries != null ? Collections.unmodifiableList(doneEntries) : null;
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public @Nullable String getMessage() {
        return message;
    }

}
