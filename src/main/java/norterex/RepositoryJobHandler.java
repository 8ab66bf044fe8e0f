package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.RepositoryCache;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the branch, remote and submodule commands of a repository window: a command applies to
 * the one repository selected in the window, asks what it needs in a dialog and runs its git work
 * as a background job on that repository.
 */
abstract class RepositoryJobHandler implements SelectionActionHandler {
    protected final ActionContext context;

    protected RepositoryJobHandler(@NotNull ActionContext context) {
        this.context = context;
    }

    @Override
    public boolean isEnabled(@NotNull ItemSelectionModel selection) {
        final ScannedRepo repository = selection.getSingleItem();
        return repository != null && isEnabled(repository);
    }

    @Override
    public void perform(@NotNull ItemSelectionModel selection) {
        perform(selection.requireSingleItem());
    }

    /**
     * Whether the command applies to the selected repository; by default whenever one is selected.
     */
    protected boolean isEnabled(@NotNull RepoRoot repository) {
        return true;
    }

    protected abstract void perform(@NotNull RepoRoot repository);

    /**
     * Runs the job on the repository in the background, failures and its text shown afterwards.
     */
    @NotNull
    protected CompletableFuture<OperationResult> submit(@NotNull GitEnvironment root, @NotNull String title, @NotNull GitJob job) {
        return GitJob.submit(context.getJobRunner(), context.getUiContext(), root, title, job);
    }

    /**
     * A dialog asking for a ref (a branch, tag or commit) with the names to pick from; with
     * existingOnly, only one of these names is accepted.
     */
    @NotNull
    protected InputDialog createRefDialog(@NotNull String id, @NotNull String title, @NotNull String message, @NotNull String initial,
                                          @NotNull List<String> names, boolean existingOnly) {
        final InputDialog dialog = new InputDialog(initial, id, Icons.defaultIcon(), title, message, context.getUiContext()) {
            @Override
            protected void validateInput(@Nullable String text, @NotNull String initialText) throws EditorRejectedException {
                if (text == null || text.trim().isEmpty()) {
                    throw new EditorRejectedException("Please enter or select a name.");
                }
                if (existingOnly && !names.contains(text.trim())) {
                    throw new EditorRejectedException("'" + text.trim() + "' does not exist.");
                }
            }
        };
        dialog.setProposals(names);
        return dialog;
    }

    /**
     * Opens the dialog; once it is confirmed, the action runs with the trimmed text.
     */
    protected static void open(@NotNull InputDialog dialog, @NotNull java.util.function.Consumer<String> action) {
        dialog.open(new Callback() {
            @Override
            protected void onConfirm() {
                action.accept(dialog.getText().trim());
            }
        });
    }

    /**
     * The repository's local branches ("main") and remote branches ("origin/main").
     */
    @NotNull
    static List<String> listBranches(@NotNull GitEnvironment root, boolean withRemote) {
        final List<String> names = listRefs(root, "refs/heads/");
        if (withRemote) {
            names.addAll(listRemoteBranches(root));
        }
        return names;
    }

    /**
     * The repository's remote branches ("origin/main"), without the remotes' HEADs.
     */
    @NotNull
    static List<String> listRemoteBranches(@NotNull GitEnvironment root) {
        final List<String> names = listRefs(root, "refs/remotes/");
        names.removeIf(name -> name.endsWith("/HEAD"));
        return names;
    }

    /**
     * A value of the repository's git config (with the user's and the system's), null when unset.
     */
    @Nullable
    static String getConfigString(@NotNull GitEnvironment root, @NotNull String section, @Nullable String subsection, @NotNull String name) {
        try (Repository repository = open(root)) {
            return repository.getConfig().getString(section, subsection, name);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The repository's stashes as git names them ("stash@{0}"), newest first.
     */
    @NotNull
    static List<String> listStashes(@NotNull GitEnvironment root) {
        final List<String> names = new ArrayList<>();
        try (Repository repository = open(root)) {
            final int count = org.eclipse.jgit.api.Git.wrap(repository).stashList().call().size();
            for (int i = 0; i < count; i++) {
                names.add("stash@{" + i + "}");
            }
        } catch (IOException | org.eclipse.jgit.api.errors.GitAPIException e) {
            return names;
        }
        return names;
    }

    /**
     * The names of the repository's remotes, sorted.
     */
    @NotNull
    static List<String> listRemotes(@NotNull GitEnvironment root) {
        try (Repository repository = open(root)) {
            final List<String> names = new ArrayList<>(repository.getConfig().getSubsections("remote"));
            names.sort(null);
            return names;
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    /**
     * The remote and the branch on it ("origin", "main") that the current branch tracks, null
     * when it tracks none (or HEAD is detached).
     */
    @Nullable
    static String[] getUpstream(@NotNull GitEnvironment root) {
        try (Repository repository = open(root)) {
            final String branch = repository.getBranch();
            final String remote = repository.getConfig().getString("branch", branch, "remote");
            final String merge = repository.getConfig().getString("branch", branch, "merge");
            if (remote == null || merge == null || !merge.startsWith("refs/heads/")) {
                return null;
            }
            return new String[]{remote, merge.substring("refs/heads/".length())};
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Whether the repository is a git-svn clone, whose fetch and push go through the SVN bridge.
     */
    static boolean isSvn(@NotNull GitEnvironment root) {
        return RepoConfig.hasSvnDir(root.getPath());
    }

    /**
     * The paths of the submodules the repository's index records.
     */
    @NotNull
    static List<String> listSubmodules(@NotNull GitEnvironment root) {
        final List<String> paths = new ArrayList<>();
        try (Repository repository = open(root); org.eclipse.jgit.submodule.SubmoduleWalk walk = org.eclipse.jgit.submodule.SubmoduleWalk.forIndex(repository)) {
            while (walk.next()) {
                paths.add(walk.getPath());
            }
        } catch (IOException e) {
            return paths;
        }
        return paths;
    }

    /**
     * The short names of the repository's refs below the prefix (e.g. "refs/heads/"), sorted.
     */
    @NotNull
    static List<String> listRefs(@NotNull GitEnvironment root, @NotNull String prefix) {
        final List<String> names = new ArrayList<>();
        try (Repository repository = open(root)) {
            for (Ref ref : repository.getRefDatabase().getRefsByPrefix(prefix)) {
                names.add(ref.getName().substring(prefix.length()));
            }
        } catch (IOException e) {
            return names;
        }
        names.sort(null);
        return names;
    }

    /**
     * The checked-out branch's short name, null for a detached HEAD.
     */
    @Nullable
    static String currentBranch(@NotNull GitEnvironment root) {
        try (Repository repository = open(root)) {
            final String full = repository.getFullBranch();
            return full != null && full.startsWith("refs/heads/") ? full.substring("refs/heads/".length()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The state a merge, rebase, cherry-pick, revert or bisect left in the repository's admin
     * directory, {@link RepositoryState2#NORMAL} when none is in progress.
     */
    @NotNull
    static RepositoryState2 getState(@NotNull GitEnvironment root) {
        final Path gitDir = RepoConfig.findAdminDir(root.getPath());
        if (gitDir == null) {
            return RepositoryState2.NORMAL;
        }
        if (Files.isDirectory(gitDir.resolve("rebase-merge")) || Files.isDirectory(gitDir.resolve("rebase-apply"))) {
            return RepositoryState2.REBASING;
        }
        if (Files.exists(gitDir.resolve("MERGE_HEAD"))) {
            return RepositoryState2.MERGING;
        }
        if (Files.exists(gitDir.resolve("CHERRY_PICK_HEAD"))) {
            return RepositoryState2.CHERRY_PICKING;
        }
        if (Files.exists(gitDir.resolve("REVERT_HEAD"))) {
            return RepositoryState2.REVERTING;
        }
        if (Files.exists(gitDir.resolve("BISECT_LOG"))) {
            return RepositoryState2.BISECTING;
        }
        return RepositoryState2.NORMAL;
    }

    /**
     * The checked-out branch's short name as the window's last scan read it (for the enabled state,
     * asked on every change of the selection); null for a detached HEAD.
     */
    @Nullable
    static String scannedBranch(@NotNull RepoRoot repository) {
        final RefName head = repository.getHeadRef();
        return head != null && head.isLocalBranch() ? head.getBranchName() : null;
    }

    /**
     * Whether the window's last scan found a stash (refs/stash) in the repository.
     */
    static boolean hasStashes(@NotNull RepoRoot repository) {
        return repository.getRefStore().getRefs().contains(RefName.of("refs/stash"));
    }

    /**
     * The repository of the root from JGit's cache of open repositories, since the commands ask on
     * every change of the selection; close it after use.
     */
    @NotNull
    static Repository open(@NotNull GitEnvironment root) throws IOException {
        final FileRepositoryBuilder builder = new FileRepositoryBuilder().findGitDir(root.getPath().toFile());
        if (builder.getGitDir() == null) {
            throw new IOException("No repository at " + root.getPath());
        }
        return RepositoryCache.open(RepositoryCache.FileKey.exact(builder.getGitDir(), FS.DETECTED), true);
    }
}
