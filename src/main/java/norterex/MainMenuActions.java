package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

import com.miratra.norterex.NorteRexApp;
import com.miratra.norterex.RemoteVersionCheckerOptions;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;

/**
 * The main menu's remote, worktree, commit, stash, file-flag, patch and rebase items that act on
 * the repository selected in a repository window: each asks what it needs in a dialog and runs its
 * git work as a job on that repository through the program's own git operations
 * ({@link RemoteCommand}, {@link RebaseCommand}, {@link StashService}, git through the window's
 * job runner); and the Help and View items of {@link #registerHelpAndView}.
 */
final class MainMenuActions {
    private static final String HEADS = "refs/heads/";

    private MainMenuActions() {
    }

    /**
     * A menu item's handler: applies to the selected repository while its condition holds, and
     * asks and runs its job when triggered.
     */
    private static final class ItemHandler extends RepositoryJobHandler {
        private final Predicate<RepoRoot> condition;
        private final BiConsumer<ItemHandler, RepoRoot> action;

        ItemHandler(@NotNull ActionContext context, @NotNull Predicate<RepoRoot> condition, @NotNull BiConsumer<ItemHandler, RepoRoot> action) {
            super(context);
            this.condition = condition;
            this.action = action;
        }

        @Override
        protected boolean isEnabled(@NotNull RepoRoot repository) {
            return condition.test(repository);
        }

        @Override
        protected void perform(@NotNull RepoRoot repository) {
            action.accept(this, repository);
        }

        /** The answer to a one-line question over the window, null when cancelled or blank. */
        String ask(@NotNull ActionDialogs dialogs, @NotNull String title, @NotNull String message, @NotNull String initial) {
            final String text = dialogs.askText(title, message, initial, context.getUiContext());
            return text == null || text.isBlank() ? null : text.trim();
        }

        /** Lets the user pick one of the names (e.g. a remote), then runs the action with it. */
        void pick(@NotNull String title, @NotNull String message, @NotNull List<String> names, @NotNull java.util.function.Consumer<String> then) {
            open(createRefDialog("sg" + title.replace(" ", ""), title, message, names.isEmpty() ? "" : names.get(0), names, true), then);
        }
    }

    /**
     * Registers the items' actions in the window's registry, acting on the window's selection.
     */
    static void register(@NotNull BaseActionRegistry registry, @NotNull ItemSelectionModel selection, @NotNull ActionContext context,
                         @NotNull ActionDialogs dialogs) {
        final Predicate<RepoRoot> workTree = RepoRoot::hasWorkTree;
        final Predicate<RepoRoot> remotes = root -> !listRemotes(root).isEmpty();
        final Predicate<RepoRoot> stashes = root -> root.hasWorkTree() && !listStashes(root).isEmpty();
        final Predicate<RepoRoot> onBranch = root -> root.hasWorkTree() && currentBranch(root) != null
                && getState(root) == RepositoryState2.NORMAL;
        final Predicate<RepoRoot> anyRepository = root -> true;

        // Remote
        add(registry, selection, ConfigKeys.ADD_REMOTE, new ItemHandler(context, anyRepository, (handler, root) -> {
            final String name = handler.ask(dialogs, "Add Remote", "Enter the name of the new remote.", listRemotes(root).isEmpty() ? "origin" : "");
            final String url = name == null ? null : handler.ask(dialogs, "Add Remote", "Enter the URL of the remote '" + name + "'.", "");
            if (url != null) {
                handler.submit(root, "Add Remote", addRemote(name, url));
            }
        }));
        add(registry, selection, ConfigKeys.RENAME_REMOTE, new ItemHandler(context, remotes, (handler, root) ->
                handler.pick("Rename Remote", "Select the remote to rename.", listRemotes(root), name -> {
                    final String newName = handler.ask(dialogs, "Rename Remote", "Enter the new name of the remote '" + name + "'.", name);
                    if (newName != null && !newName.equals(name)) {
                        handler.submit(root, "Rename Remote", renameRemote(name, newName));
                    }
                })));
        add(registry, selection, ConfigKeys.REMOVE_REMOTE, new ItemHandler(context, remotes, (handler, root) ->
                handler.pick("Remove Remote", "Select the remote to remove with its remote branches.", listRemotes(root), name -> {
                    if (dialogs.confirm("Remove Remote", "Remove the remote '" + name + "' and its remote branches?", "Remove", context.getUiContext())) {
                        handler.submit(root, "Remove Remote", removeRemote(name));
                    }
                })));
        add(registry, selection, ConfigKeys.REMOTE_PROPERTIES, new ItemHandler(context, remotes, (handler, root) ->
                handler.pick("Remote Properties", "Select the remote to change the URL of.", listRemotes(root), name -> {
                    final String current = getConfigString(root, "remote", name, "url");
                    final String url = handler.ask(dialogs, "Remote Properties", "URL of the remote '" + name + "':", current != null ? current : "");
                    if (url != null && !url.equals(current)) {
                        handler.submit(root, "Remote Properties", setRemoteUrl(name, url));
                    }
                })));
        add(registry, selection, ConfigKeys.PRUNE_REMOTE_BRANCHES, new ItemHandler(context, remotes, (handler, root) ->
                handler.pick("Prune Remote Branches", "Select the remote whose deleted branches to remove here.", listRemotes(root),
                        name -> handler.submit(root, "Prune Remote Branches", pruneRemote(name)))));

        // Investigate: the selected file's lines and their origin commits, as --investigate opens them
        add(registry, selection, ConfigKeys.INVESTIGATE, new BlameHandler(context, OpenTarget.deepGit));

        // Worktrees
        add(registry, selection, ConfigKeys.ADD_WORKTREE, new ItemHandler(context, anyRepository, (handler, root) -> {
            final String path = handler.ask(dialogs, "Add Worktree", "Enter the directory of the new worktree.",
                    root.getPath().resolveSibling(root.getPath().getFileName() + "-worktree").toString());
            final String branch = path == null ? null : handler.ask(dialogs, "Add Worktree",
                    "Enter the branch to check out there (a new name creates the branch at HEAD).", "");
            if (branch != null) {
                handler.submit(root, "Add Worktree", addWorktree(path, branch, listRefs(root, HEADS).contains(branch)));
            }
        }));
        add(registry, selection, ConfigKeys.REMOVE_WORKTREE, new ItemHandler(context, root -> !listWorktrees(root).isEmpty(), (handler, root) ->
                handler.pick("Remove Worktree", "Select the linked worktree to remove.", listWorktrees(root), path -> {
                    if (dialogs.confirm("Remove Worktree", "Remove the worktree '" + path + "' and its directory?", "Remove", context.getUiContext())) {
                        handler.submit(root, "Remove Worktree", removeWorktree(path));
                    }
                })));
        add(registry, selection, ConfigKeys.PRUNE_WORKTREES, new ItemHandler(context, anyRepository, (handler, root) ->
                handler.submit(root, "Prune Worktrees", pruneWorktrees())));

        // Local
        add(registry, selection, ConfigKeys.UNDO_LAST_COMMIT, new ItemHandler(context, onBranch, (handler, root) -> {
            if (dialogs.confirm("Undo Last Commit", "Undo the last commit, keeping its changes staged?", "Undo", context.getUiContext())) {
                handler.submit(root, "Undo Last Commit", undoLastCommit("soft", 1));
            }
        }));
        add(registry, selection, ConfigKeys.UNDO_LAST_COMMIT_ADVANCED, new ItemHandler(context, onBranch, (handler, root) -> {
            final String count = handler.ask(dialogs, "Undo Commits", "Enter the number of commits to undo.", "1");
            final int mode = count == null ? -1 : dialogs.choose("Undo Commits", "Keep the undone changes staged (soft), in the working tree "
                    + "(mixed), or discard them (hard)?", ResetHandler.MODES, 0, context.getUiContext());
            if (mode >= 0 && count.matches("[1-9][0-9]*")) {
                handler.submit(root, "Undo Commits", undoLastCommit(ResetHandler.MODES.get(mode), Integer.parseInt(count)));
            }
        }));
        add(registry, selection, ConfigKeys.MODIFY_COMMIT, new ItemHandler(context, onBranch, (handler, root) -> {
            if (dialogs.confirm("Modify Last Commit", "Add the staged changes to the last commit?", "Modify", context.getUiContext())) {
                handler.submit(root, "Modify Last Commit", amend(List.of("--no-edit")));
            }
        }));
        add(registry, selection, ConfigKeys.EDIT_COMMIT_MESSAGE, new ItemHandler(context, onBranch, (handler, root) -> {
            final String message = handler.ask(dialogs, "Edit Commit Message", "The message of the last commit:", lastCommit(root, false));
            if (message != null) {
                handler.submit(root, "Edit Commit Message", amend(List.of("--only", "-m", message)));
            }
        }));
        add(registry, selection, ConfigKeys.EDIT_AUTHOR, new ItemHandler(context, onBranch, (handler, root) -> {
            final String author = handler.ask(dialogs, "Edit Author", "The author of the last commit (Name <email>):", lastCommit(root, true));
            if (author != null) {
                handler.submit(root, "Edit Author", amend(List.of("--only", "--no-edit", "--author=" + author)));
            }
        }));
        add(registry, selection, ConfigKeys.RENAME_STASH, new ItemHandler(context, stashes, (handler, root) ->
                handler.pick("Rename Stash", "Select the stash to rename.", listStashes(root), name -> {
                    final String message = handler.ask(dialogs, "Rename Stash", "Enter the new message of " + name + ".", "");
                    if (message != null) {
                        handler.submit(root, "Rename Stash", renameStash(name, message));
                    }
                })));
        add(registry, selection, ConfigKeys.DROP_STASH, new ItemHandler(context, stashes, (handler, root) ->
                handler.pick("Drop Stash", "Select the stash to drop.", listStashes(root), name -> {
                    if (dialogs.confirm("Drop Stash", "Drop " + name + "? Its changes will be lost.", "Drop", context.getUiContext())) {
                        handler.submit(root, "Drop Stash", dropStash(name));
                    }
                })));
        add(registry, selection, ConfigKeys.EDIT_IGNORE_FILE, new ItemHandler(context, workTree, (handler, root) -> {
            final Path ignoreFile = root.getPath().resolve(".gitignore");
            try {
                if (!Files.exists(ignoreFile)) {
                    Files.createFile(ignoreFile);
                }
            } catch (IOException e) {
                dialogs.showError("Edit Ignore File", "Could not create " + ignoreFile + ": " + e.getMessage(), context.getUiContext());
                return;
            }
            DesktopIntegration.openUrl(ignoreFile.toUri().toString());
        }));
        add(registry, selection, ConfigKeys.TOGGLE_ASSUME_UNCHANGED, new ItemHandler(context, workTree, (handler, root) -> {
            final String path = handler.ask(dialogs, "Toggle Assume Unchanged", "Enter the tracked file (relative to the repository).", "");
            if (path != null) {
                handler.submit(root, "Toggle Assume Unchanged", toggleFlag(path, false));
            }
        }));
        add(registry, selection, ConfigKeys.TOGGLE_SKIP_WORKTREE, new ItemHandler(context, workTree, (handler, root) -> {
            final String path = handler.ask(dialogs, "Toggle Skip Worktree", "Enter the tracked file (relative to the repository).", "");
            if (path != null) {
                handler.submit(root, "Toggle Skip Worktree", toggleFlag(path, true));
            }
        }));
        add(registry, selection, ConfigKeys.CREATE_PATCH, new ItemHandler(context, workTree, (handler, root) -> {
            final String revision = handler.ask(dialogs, "Create Patch", "Enter the commit to create the patch of.", "HEAD");
            final Path file = revision == null ? null : dialogs.askFile("Create Patch", true, context.getUiContext());
            if (file != null) {
                handler.submit(root, "Create Patch", createPatch(revision, file));
            }
        }));

        // Branch
        add(registry, selection, ConfigKeys.RESET_BRANCH, new ItemHandler(context, root -> listRefs(root, HEADS).size() > 1, (handler, root) -> {
            final List<String> branches = listBranches(root, false);
            branches.remove(currentBranch(root));
            handler.pick("Reset Branch", "Select the branch (not checked out) to move.", branches, branch -> {
                final String revision = handler.ask(dialogs, "Reset Branch", "Enter the commit to move '" + branch + "' to.", "HEAD");
                if (revision != null) {
                    handler.submit(root, "Reset Branch", resetBranch(branch, revision));
                }
            });
        }));
        add(registry, selection, ConfigKeys.CHANGE_TRACKED_BRANCH, new ItemHandler(context, root -> currentBranch(root) != null
                && !listRemoteBranches(root).isEmpty(), (handler, root) ->
                handler.pick("Change Tracked Branch", "Select the remote branch '" + currentBranch(root) + "' tracks.", listRemoteBranches(root),
                        upstream -> handler.submit(root, "Change Tracked Branch", changeTrackedBranch(upstream)))));
        add(registry, selection, ConfigKeys.REBASE_HEAD_TO, new ItemHandler(context, onBranch, (handler, root) ->
                handler.pick("Rebase HEAD To", "Select the branch to rebase '" + currentBranch(root) + "' onto.", others(root),
                        onto -> handler.submit(root, "Rebase", rebase(null, onto, null)))));
        add(registry, selection, ConfigKeys.REBASE_TO_HEAD, new ItemHandler(context, onBranch, (handler, root) -> {
            final String head = currentBranch(root);
            final List<String> branches = listBranches(root, false);
            branches.remove(head);
            handler.pick("Rebase To HEAD", "Select the branch to rebase onto '" + head + "'.", branches,
                    branch -> handler.submit(root, "Rebase", rebase(branch, head, null)));
        }));
        add(registry, selection, ConfigKeys.REBASE_ONTO, new ItemHandler(context, onBranch, (handler, root) ->
                handler.pick("Rebase Onto", "Select the upstream: the commits after it are moved.", others(root), upstream ->
                        handler.pick("Rebase Onto", "Select the branch to move them onto.", others(root),
                                onto -> handler.submit(root, "Rebase", rebase(null, onto, upstream))))));
        add(registry, selection, ConfigKeys.INTERACTIVE_REBASE, new ItemHandler(context, onBranch, (handler, root) -> {
            final String upstream = handler.ask(dialogs, "Interactive Rebase", "Enter the commit after which to rewrite the history.", "HEAD~2");
            if (upstream != null) {
                handler.submit(root, "Interactive Rebase", rebaseInteractive(upstream, null));
            }
        }));
        add(registry, selection, ConfigKeys.AUTOSQUASH, new ItemHandler(context, onBranch, (handler, root) -> {
            final String upstream = handler.ask(dialogs, "Autosquash", "Enter the commit after which to squash the fixup! and squash! commits.", "HEAD~2");
            if (upstream != null) {
                handler.submit(root, "Autosquash", rebaseInteractive(upstream, true));
            }
        }));
    }

    /**
     * Registers the Help items that ask the update check, open the licence dialog or open a web
     * page, and the View options that are kept in the preferences ("view" section of the
     * settings), like the window's other options.
     */
    static void registerHelpAndView(@NotNull BaseActionRegistry registry, @NotNull ActionContext context, @NotNull ActionDialogs dialogs,
                                    @NotNull Runnable refreshViews) {
        final ServiceLocator services = context.getServiceLocator();
        final UiContext ui = context.getUiContext();
        bind(registry, ConfigKeys.CHECK_FOR_UPDATES, new LoggingInit("Check for Updates") {
            @Override
            protected void execute() {
                final NorteRexApp app = services.getWindowManager().context;
                final LicenseInfo license = app.getLicenseHolder().getLicense();
                final UpdateCheck check = UpdateCheck.create(NorteRexApp.createUpdateInfo(license, app.getSession().getContext(), services.getUpdateChecker()),
                        UpdateSettings.DEFAULT, NorteRexApp.createEnvironment(app.getApplication(), -1, null),
                        new RemoteVersionCheckerOptions(license, app.getOptions(), ui), app.getOptions(), ui);
                if (check != null) {
                    check.open();
                } else {
                    dialogs.showMessage("Check for Updates", "No newer version is available.", ui);
                }
            }
        });
        bind(registry, ConfigKeys.REGISTER, new LoggingInit("Register") {
            @Override
            protected void execute() {
                final LicenseManager licenses = services.getLicenseManager();
                licenses.create(licenses.getStatus(), null, ui).open();
            }
        });
        bind(registry, ConfigKeys.ONLINE_DOCUMENTATION, openUrl("documentation.url", "https://www.examplesoft.example/norterex/documentation"));
        bind(registry, ConfigKeys.SHOW_RELEASE_NOTES, openUrl("releaseNotes.url", "https://www.examplesoft.example/norterex/release-notes"));
        bind(registry, ConfigKeys.SHOW_CHANGELOG, openUrl("changelog.url", "https://www.examplesoft.example/norterex/changelog"));
        bind(registry, ConfigKeys.SEND_FEEDBACK, openUrl("feedback.url", "https://www.examplesoft.example/norterex/feedback"));

        final ConfigNode view = services.getSettings().section("view");
        for (ActionKey key : List.of(ConfigKeys.SHOW_UNCHANGED_FILES, ConfigKeys.SHOW_IGNORED_FILES, ConfigKeys.SHOW_ASSUME_UNCHANGED_FILES,
                ConfigKeys.SHOW_SKIPPED_FILES, ConfigKeys.SHOW_RENAME_SOURCE_FILES, ConfigKeys.SHOW_FILES_FROM_SUBMODULES,
                ConfigKeys.FILES_FROM_SUBDIRECTORIES, ConfigKeys.SEPARATE_WORKING_TREE_AND_INDEX, ConfigKeys.SHOW_REMOTE_TRACKED_BRANCHES,
                ConfigKeys.SHOW_REMOTE_BRANCHES_IN_GIT_FLOW_SECTIONS, ConfigKeys.GROUP_REFS_BY_PATH, ConfigKeys.GROUP_EXCEPT_SINGLE_REFS,
                ConfigKeys.SHOW_GROUPS_FIRST, ConfigKeys.AUTOMATIC_COMPARE_MODE)) {
            bind(registry, key, toggle(view, key.getId(), false, refreshViews));
        }
        bind(registry, ConfigKeys.SHOW_UNVERSIONED_FILES, toggle(view, ConfigKeys.SHOW_UNVERSIONED_FILES.getId(), true, refreshViews));
        final List<LoggingInit> sortItems = new ArrayList<>();
        for (ActionKey key : List.of(ConfigKeys.SORT_REFS_BY_NAME, ConfigKeys.SORT_REFS_BY_NAME_NUMBERS_REVERSED, ConfigKeys.SORT_REFS_BY_COMMIT_TIME)) {
            final LoggingInit item = new LoggingInit(key.getId()) {
                @Override
                protected void execute() {
                    view.put("sortRefs", key.getId());
                    sortItems.forEach(other -> other.setSelected(other == this));
                    refreshViews.run();
                }
            };
            item.setCheckable(true);
            item.setSelected(key.getId().equals(view.getString("sortRefs", ConfigKeys.SORT_REFS_BY_NAME.getId())));
            sortItems.add(item);
            bind(registry, key, item);
        }
    }

    /** Opens the URL of the setting (a Defaults key) with the desktop's browser. */
    @NotNull
    private static LoggingInit openUrl(@NotNull String setting, @NotNull String fallback) {
        return new LoggingInit(setting) {
            @Override
            protected void execute() {
                DesktopIntegration.openUrl(Defaults.getString(setting, fallback));
            }
        };
    }

    /** A check item whose state is the boolean option of the preferences section; a change refreshes the views. */
    @NotNull
    static LoggingInit toggle(@NotNull ConfigNode section, @NotNull String option, boolean initial, @NotNull Runnable refreshViews) {
        final LoggingInit item = new LoggingInit(option) {
            @Override
            protected void execute() {
                section.put(option, !section.getBoolean(option, initial));
                setSelected(section.getBoolean(option, initial));
                refreshViews.run();
            }
        };
        item.setCheckable(true);
        item.setSelected(section.getBoolean(option, initial));
        return item;
    }

    private static void add(@NotNull BaseActionRegistry registry, @NotNull ItemSelectionModel selection, @NotNull ActionKey key,
                            @NotNull SelectionActionHandler handler) {
        bind(registry, key, new HandlerAction(handler, selection));
    }

    /** Registers the action unless the registry binds the key already (a key joined to a registry key). */
    private static void bind(@NotNull BaseActionRegistry registry, @NotNull ActionKey key, @NotNull LoggingInit action) {
        if (!registry.getActions().containsKey(key)) {
            registry.register(key, action);
        }
    }

    @NotNull
    static GitJob addRemote(@NotNull String name, @NotNull String url) {
        return (git, env) -> {
            remotes(env).addRemote(name, RemoteUrl.parse(url), ProgressMonitor2.DEFAULT);
            return null;
        };
    }

    /**
     * Git refuses a name that another remote has, the job failing with git's message.
     */
    @NotNull
    static GitJob renameRemote(@NotNull String name, @NotNull String newName) {
        return (git, env) -> {
            remotes(env).renameRemote(name, newName, ProgressMonitor2.DEFAULT);
            return null;
        };
    }

    @NotNull
    static GitJob removeRemote(@NotNull String name) {
        return (git, env) -> {
            remotes(env).removeRemote(name, ProgressMonitor2.DEFAULT);
            return null;
        };
    }

    @NotNull
    static GitJob setRemoteUrl(@NotNull String name, @NotNull String url) {
        return (git, env) -> {
            remotes(env).setRemoteUrl(name, RemoteUrl.parse(url), false, ProgressMonitor2.DEFAULT);
            return null;
        };
    }

    /** Returns git's list of the removed remote branches. */
    @NotNull
    static GitJob pruneRemote(@NotNull String name) {
        return (git, env) -> GitJob.output(git, "remote", "prune", name);
    }

    @NotNull
    static GitJob addWorktree(@NotNull String path, @NotNull String branch, boolean existing) {
        return (git, env) -> {
            if (existing) {
                GitJob.run(git, "worktree", "add", path, branch);
            } else {
                GitJob.run(git, "worktree", "add", "-b", branch, path);
            }
            return null;
        };
    }

    @NotNull
    static GitJob removeWorktree(@NotNull String path) {
        return (git, env) -> {
            GitJob.run(git, "worktree", "remove", path);
            return null;
        };
    }

    /** Returns git's list of the pruned worktree records. */
    @NotNull
    static GitJob pruneWorktrees() {
        return (git, env) -> GitJob.output(git, "worktree", "prune", "--verbose");
    }

    /** Moves the current branch back by count commits; mode is soft, mixed or hard. */
    @NotNull
    static GitJob undoLastCommit(@NotNull String mode, int count) {
        return (git, env) -> {
            GitJob.run(git, "reset", "--" + mode, "HEAD~" + count);
            return null;
        };
    }

    /** Rewrites the last commit with "git commit --amend" and the options. */
    @NotNull
    static GitJob amend(@NotNull List<String> options) {
        return (git, env) -> {
            final List<String> args = new ArrayList<>();
            args.add("--amend");
            args.addAll(options);
            GitJob.run(git, "commit", args.toArray(new String[0]));
            return null;
        };
    }

    /**
     * Stores the stash's commit again under the message and drops the old entry, through the stash
     * service; the renamed stash becomes the newest.
     */
    @NotNull
    static GitJob renameStash(@NotNull String name, @NotNull String message) {
        return (git, env) -> {
            final Graft stash = findStash(env, name);
            env.getStashService().drop(stash.getCommitId(), ProgressMonitor2.DEFAULT);
            GitJob.run(git, "stash", "store", "-m", message, stash.getCommitId().getName());
            return null;
        };
    }

    @NotNull
    static GitJob dropStash(@NotNull String name) {
        return (git, env) -> {
            env.getStashService().drop(findStash(env, name).getCommitId(), ProgressMonitor2.DEFAULT);
            return null;
        };
    }

    /**
     * Switches the assume-unchanged (or skip-worktree) flag of the file in the index; git's "ls-files
     * -v" shows a set assume-unchanged flag as a lower-case tag, a skip-worktree flag as "S".
     */
    @NotNull
    static GitJob toggleFlag(@NotNull String path, boolean skipWorktree) {
        return (git, env) -> {
            final String line = GitJob.output(git, "ls-files", "-v", "--", path);
            if (line.isEmpty()) {
                throw new GitException("'" + path + "' is not a tracked file.");
            }
            final boolean set = skipWorktree ? line.startsWith("S") : Character.isLowerCase(line.charAt(0));
            final String flag = skipWorktree ? "skip-worktree" : "assume-unchanged";
            GitJob.run(git, "update-index", (set ? "--no-" : "--") + flag, "--", path);
            return null;
        };
    }

    /** Writes the commit as a mail patch (git format-patch) to the file. */
    @NotNull
    static GitJob createPatch(@NotNull String revision, @NotNull Path file) {
        return (git, env) -> {
            final String patch = GitJob.output(git, "format-patch", "-1", "--stdout", revision);
            try {
                Files.writeString(file, patch + "\n", StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new GitException("Could not write " + file + ": " + e.getMessage());
            }
            return null;
        };
    }

    /** Moves the branch (not checked out) to the commit. */
    @NotNull
    static GitJob resetBranch(@NotNull String branch, @NotNull String revision) {
        return (git, env) -> {
            GitJob.run(git, "branch", "--force", branch, revision);
            return null;
        };
    }

    @NotNull
    static GitJob changeTrackedBranch(@NotNull String upstream) {
        return (git, env) -> {
            GitJob.run(git, "branch", "--set-upstream-to=" + upstream);
            return null;
        };
    }

    /**
     * Rebases with {@link RebaseCommand}: the branch (the current one when null) onto a branch, or,
     * with an upstream, only the commits after the upstream ("rebase --onto"). A branch
     * given is checked out first.
     */
    @NotNull
    static GitJob rebase(String branch, @NotNull String onto, String upstream) {
        return (git, env) -> {
            final CommitId upstreamId = upstream == null ? null : CommitIdConverter.parse(GitJob.output(git, "rev-parse", upstream + "^{commit}"));
            if (branch != null) {
                // git rebase leaves HEAD detached when given the branch as a full ref name
                GitJob.run(git, "checkout", branch);
            }
            env.getRebaseService().rebase(null, upstreamId, toRef(git, onto), false,
                    ProgressMonitor2.DEFAULT, false, ProgressDialog.HIDDEN);
            return getState(env.getGitEnvironment()) == RepositoryState2.REBASING
                    ? "The rebase stopped at a conflict. Resolve and stage the conflicting files, then continue, skip or abort." : null;
        };
    }

    /**
     * Rewrites the commits after the upstream with an interactive {@link RebaseCommand} rebase;
     * autosquash folds the "fixup!" and "squash!" commits into the commits they name.
     */
    @NotNull
    static GitJob rebaseInteractive(@NotNull String upstream, Boolean autosquash) {
        return (git, env) -> {
            env.getRebaseService().rebaseInteractive(RefName.of(upstream), autosquash, null, ProgressMonitor2.DEFAULT, ProgressDialog.HIDDEN);
            return getState(env.getGitEnvironment()) == RepositoryState2.REBASING
                    ? "The rebase stopped. Resolve and stage the conflicting files, then continue, skip or abort." : null;
        };
    }

    @NotNull
    private static RemoteCommand remotes(@NotNull ClientEnvironment env) {
        return new RemoteCommand(env.getGitEnvironment(), env.getExecutor());
    }

    @NotNull
    private static RefName toRef(@NotNull RepoContext git, @NotNull String name) {
        return GitJob.output(git, "for-each-ref", "--format=%(refname)", HEADS + name).isEmpty() ? RefName.of("refs/remotes/" + name)
                : RefName.branch(name);
    }

    @NotNull
    private static Graft findStash(@NotNull ClientEnvironment env, @NotNull String name) throws GitException {
        for (Graft stash : env.getStashService().list()) {
            if (stash.getName().equals(name)) {
                return stash;
            }
        }
        throw new GitException("There is no stash " + name + ".");
    }

    /** The local and remote branches except the current one. */
    @NotNull
    private static List<String> others(@NotNull GitEnvironment root) {
        final List<String> names = RepositoryJobHandler.listBranches(root, true);
        names.remove(RepositoryJobHandler.currentBranch(root));
        return names;
    }

    /**
     * The directories of the repository's linked worktrees, as git records them in the admin
     * directory's "worktrees/NAME/gitdir" (the path of the worktree's ".git" file).
     */
    @NotNull
    static List<String> listWorktrees(@NotNull GitEnvironment root) {
        final List<String> paths = new ArrayList<>();
        final Path gitDir = RepoConfig.findAdminDir(root.getPath());
        final Path records = gitDir == null ? null : gitDir.resolve("worktrees");
        if (records == null || !Files.isDirectory(records)) {
            return paths;
        }
        try (Stream<Path> entries = Files.list(records)) {
            for (Path entry : (Iterable<Path>) entries::iterator) {
                final Path gitFile = entry.resolve("gitdir");
                if (Files.isRegularFile(gitFile)) {
                    final Path dotGit = Path.of(Files.readString(gitFile).trim());
                    paths.add(dotGit.getParent().toString());
                }
            }
        } catch (IOException e) {
            return paths;
        }
        paths.sort(null);
        return paths;
    }

    private static List<String> listRemotes(GitEnvironment root) {
        return RepositoryJobHandler.listRemotes(root);
    }

    private static List<String> listStashes(GitEnvironment root) {
        return RepositoryJobHandler.listStashes(root);
    }

    private static List<String> listRefs(GitEnvironment root, String prefix) {
        return RepositoryJobHandler.listRefs(root, prefix);
    }

    private static List<String> listBranches(GitEnvironment root, boolean withRemote) {
        return RepositoryJobHandler.listBranches(root, withRemote);
    }

    private static List<String> listRemoteBranches(GitEnvironment root) {
        return RepositoryJobHandler.listRemoteBranches(root);
    }

    private static String currentBranch(GitEnvironment root) {
        return RepositoryJobHandler.currentBranch(root);
    }

    private static String getConfigString(GitEnvironment root, String section, String subsection, String name) {
        return RepositoryJobHandler.getConfigString(root, section, subsection, name);
    }

    private static RepositoryState2 getState(GitEnvironment root) {
        return RepositoryJobHandler.getState(root);
    }

    /** The last commit's message, or its author as "Name <email>"; empty when there is none. */
    @NotNull
    private static String lastCommit(@NotNull GitEnvironment root, boolean author) {
        final FileRepositoryBuilder builder = new FileRepositoryBuilder().findGitDir(root.getPath().toFile());
        try (Repository repository = builder.build(); RevWalk walk = new RevWalk(repository)) {
            final ObjectId head = repository.resolve(Constants.HEAD);
            if (head == null) {
                return "";
            }
            final RevCommit commit = walk.parseCommit(head);
            return author ? commit.getAuthorIdent().getName() + " <" + commit.getAuthorIdent().getEmailAddress() + ">"
                    : commit.getFullMessage().strip();
        } catch (IOException | IllegalArgumentException e) {
            return "";
        }
    }
}
