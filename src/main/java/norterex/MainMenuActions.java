/*
 * Builds the repository window's menu actions and binds them to their action keys in the window's
 * registry. In register, each item is an ItemHandler made of two parts: a predicate that decides
 * whether the item is enabled for the selected repository, and a lambda that asks for input
 * through ActionDialogs and then submits a GitJob. The static GitJob factories near the end return
 * (git, env) lambdas, so the git commands, RemoteCommand, the stash service and the rebase service
 * only run once the window's job runner executes the job. bind never replaces a key that is
 * already registered, so for any key the first registration wins and the order of the register
 * methods matters. The Help/View and Changes items keep their state as options in the "view"
 * settings section and call a refresh callback when it changes, while registerWindowItems acts
 * directly on the SWT controls that RepositoryWindowViews exposes.
 */
package norterex;

import static norterex.RepositoryJobHandler.currentBranch;
import static norterex.RepositoryJobHandler.getConfigString;
import static norterex.RepositoryJobHandler.getState;
import static norterex.RepositoryJobHandler.listBranches;
import static norterex.RepositoryJobHandler.listRefs;
import static norterex.RepositoryJobHandler.listRemoteBranches;
import static norterex.RepositoryJobHandler.listRemotes;
import static norterex.RepositoryJobHandler.listStashes;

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

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;
import org.json.simple.parser.ParseException;

/**
 * The main menu's remote, worktree, commit, stash, file-flag, patch and rebase items that act on
 * the repository selected in a repository window: each asks what it needs in a dialog and runs its
 * git work as a job on that repository through the program's own git operations
 * ({@link RemoteCommand}, {@link RebaseCommand}, {@link StashService}, git through the window's
 * job runner); the Help and View items of {@link #registerHelpAndView}, the Changes view's of
 * {@link #registerChangesView}, and the items acting on the window's views of
 * {@link #registerWindowItems}.
 */
final class MainMenuActions {
    /**
     * Prefix for local branch refs. listRefs uses it to tell whether a typed branch name already
     * exists, and toRef uses it to decide between a local branch and a remote-tracking ref.
     */
    private static final String HEADS = "refs/heads/";

    /**
     * The class only holds static registration code and job factories, so the private constructor
     * keeps it from being instantiated.
     */
    private MainMenuActions() {
    }

    /**
     * A menu item's handler: applies to the selected repository while its condition holds, and
     * asks and runs its job when triggered.
     */
    static final class ItemHandler extends RepositoryJobHandler {
        /**
         * Tested every time the window asks whether the item is enabled, so it has to be cheap.
         * Several of the predicates passed in read the window's last scan instead of running git.
         */
        private final Predicate<RepoRoot> condition;
        /**
         * Gets the handler itself as its first argument, so the item's lambda can call ask, pick
         * and submit on the same handler that registered it.
         */
        private final BiConsumer<ItemHandler, RepoRoot> action;

        ItemHandler(@NotNull ActionContext context, @NotNull Predicate<RepoRoot> condition, @NotNull BiConsumer<ItemHandler, RepoRoot> action) {
            super(context);
            this.condition = condition;
            this.action = action;
        }

        /**
         * The enabled state comes only from the condition. For example, the remotes predicate
         * turns an item off as soon as listRemotes returns an empty list.
         */
        @Override
        protected boolean isEnabled(@NotNull RepoRoot repository) {
            return condition.test(repository);
        }

        /**
         * Runs the item's lambda for the selected repository. All dialogs and the job submission
         * happen inside that lambda.
         */
        @Override
        protected void perform(@NotNull RepoRoot repository) {
            action.accept(this, repository);
        }

        /** The answer to a one-line question over the window, null when cancelled or blank. */
        String ask(@NotNull ActionDialogs dialogs, @NotNull String title, @NotNull String message, @NotNull String initial) {
            // Any text the user enters is passed through unchanged, apart from the trimming below.
            final String text = dialogs.askText(title, message, initial, context.getUiContext());
            // Cancelled and blank answers both become null, so callers can chain several questions
            // with null checks. For example, "  origin " gives "origin", and "   " gives null.
            return text == null || text.isBlank() ? null : text.trim();
        }

        /** Lets the user pick one of the names (e.g. a remote), then runs the action with it. */
        void pick(@NotNull String title, @NotNull String message, @NotNull List<String> names, @NotNull java.util.function.Consumer<String> then) {
            // The dialog id is "sg" plus the title with its spaces removed, so "Rename Remote"
            // becomes "sgRenameRemote". The first name is preselected, or "" when the list is
            // empty, and then runs with the chosen name.
            open(createRefDialog("sg" + title.replace(" ", ""), title, message, names.isEmpty() ? "" : names.get(0), names, true), then);
        }
    }

    /**
     * Registers the items' actions in the window's registry, acting on the window's selection.
     */
    static void register(@NotNull BaseActionRegistry registry, @NotNull ItemSelectionModel selection, @NotNull ActionContext context,
                         @NotNull ActionDialogs dialogs) {
        // Items that need files on disk, such as LFS, the ignore file and patches, are enabled
        // only for repositories that have a work tree.
        final Predicate<RepoRoot> workTree = RepoRoot::hasWorkTree;
        // Enabled only when the repository has at least one remote. The remotes are listed again
        // each time the enabled state is checked.
        final Predicate<RepoRoot> remotes = root -> !listRemotes(root).isEmpty();
        // read from the window's last scan, since the enabled states are asked on every change of the selection
        final Predicate<RepoRoot> stashes = root -> root.hasWorkTree() && RepositoryJobHandler.hasStashes(root);
        // Needs a work tree, a branch known from the last scan, and the NORMAL layout state.
        // Without these, amend, reset and rebase have no branch to act on.
        final Predicate<RepoRoot> onBranch = root -> root.hasWorkTree() && RepositoryJobHandler.scannedBranch(root) != null
                && root.getLayout() == RepositoryState2.NORMAL;
        // Always true, for items that make sense in any repository. One example is Add Remote,
        // which has to work when there are no remotes yet.
        final Predicate<RepoRoot> anyRepository = root -> true;

        // Remote
        add(registry, selection, ConfigKeys.ADD_REMOTE, new ItemHandler(context, anyRepository, (handler, root) -> {
            // Suggests "origin" only when the repository has no remote yet. Otherwise the field
            // starts empty.
            final String name = handler.ask(dialogs, "Add Remote", "Enter the name of the new remote.", listRemotes(root).isEmpty() ? "origin" : "");
            // The URL is asked only after a name was given. A null at any step ends the chain, and
            // nothing is submitted.
            final String url = name == null ? null : handler.ask(dialogs, "Add Remote", "Enter the URL of the remote '" + name + "'.", "");
            // The job is submitted only when both name and URL were answered, since url is null
            // whenever name was null.
            if (url != null) {
                handler.submit(root, "Add Remote", addRemote(name, url));
            }
        }));
        add(registry, selection, ConfigKeys.RENAME_REMOTE, new ItemHandler(context, remotes, (handler, root) ->
                handler.pick("Rename Remote", "Select the remote to rename.", listRemotes(root), name -> {
                    // The current name is the initial answer, so accepting it unchanged leads to
                    // the equality check below.
                    final String newName = handler.ask(dialogs, "Rename Remote", "Enter the new name of the remote '" + name + "'.", name);
                    // Skips the job when the name is unchanged, because renaming a remote to
                    // itself has nothing to do.
                    if (newName != null && !newName.equals(name)) {
                        handler.submit(root, "Rename Remote", renameRemote(name, newName));
                    }
                })));
        add(registry, selection, ConfigKeys.REMOVE_REMOTE, new ItemHandler(context, remotes, (handler, root) ->
                handler.pick("Remove Remote", "Select the remote to remove with its remote branches.", listRemotes(root), name -> {
                    // Removing a remote also deletes its remote branches, so a confirmation comes
                    // before the job.
                    if (dialogs.confirm("Remove Remote", "Remove the remote '" + name + "' and its remote branches?", "Remove", context.getUiContext())) {
                        handler.submit(root, "Remove Remote", removeRemote(name));
                    }
                })));
        add(registry, selection, ConfigKeys.REMOTE_PROPERTIES, new ItemHandler(context, remotes, (handler, root) ->
                handler.pick("Remote Properties", "Select the remote to change the URL of.", listRemotes(root), name -> {
                    // Reads remote.<name>.url from the repository's configuration. It is null when
                    // the key is unset, and then the field starts empty.
                    final String current = getConfigString(root, "remote", name, "url");
                    final String url = handler.ask(dialogs, "Remote Properties", "URL of the remote '" + name + "':", current != null ? current : "");
                    // Submits only when the URL differs from the stored one. When current is null,
                    // any answer counts as a change.
                    if (url != null && !url.equals(current)) {
                        handler.submit(root, "Remote Properties", setRemoteUrl(name, url));
                    }
                })));
        // The chosen remote name goes straight into the job, which returns git's list of pruned
        // branches as its output.
        add(registry, selection, ConfigKeys.PRUNE_REMOTE_BRANCHES, new ItemHandler(context, remotes, (handler, root) ->
                handler.pick("Prune Remote Branches", "Select the remote whose deleted branches to remove here.", listRemotes(root),
                        name -> handler.submit(root, "Prune Remote Branches", pruneRemote(name)))));

        // Investigate: the selected file's lines and their origin commits, as --investigate opens them
        add(registry, selection, ConfigKeys.INVESTIGATE, new BlameHandler(context, OpenTarget.deepGit));

        // Worktrees
        add(registry, selection, ConfigKeys.ADD_WORKTREE, new ItemHandler(context, anyRepository, (handler, root) -> {
            // The suggested directory is a sibling of the repository. For /src/app this gives
            // /src/app-worktree.
            final String path = handler.ask(dialogs, "Add Worktree", "Enter the directory of the new worktree.",
                    root.getPath().resolveSibling(root.getPath().getFileName() + "-worktree").toString());
            // The branch is asked only after a directory was given. An empty answer becomes null
            // and cancels the whole item.
            final String branch = path == null ? null : handler.ask(dialogs, "Add Worktree",
                    "Enter the branch to check out there (a new name creates the branch at HEAD).", "");
            if (branch != null) {
                // The existing flag is true when the typed name is among the refs under
                // refs/heads/. That flag decides whether addWorktree checks the branch out or
                // creates it with -b.
                handler.submit(root, "Add Worktree", addWorktree(path, branch, listRefs(root, HEADS).contains(branch)));
            }
        }));
        // Enabled only while the admin directory records at least one linked worktree.
        // listWorktrees reads those records from disk on every check.
        add(registry, selection, ConfigKeys.REMOVE_WORKTREE, new ItemHandler(context, root -> !listWorktrees(root).isEmpty(), (handler, root) ->
                handler.pick("Remove Worktree", "Select the linked worktree to remove.", listWorktrees(root), path -> {
                    if (dialogs.confirm("Remove Worktree", "Remove the worktree '" + path + "' and its directory?", "Remove", context.getUiContext())) {
                        handler.submit(root, "Remove Worktree", removeWorktree(path));
                    }
                })));
        // Needs no input. The job's output is git's verbose list of pruned records.
        add(registry, selection, ConfigKeys.PRUNE_WORKTREES, new ItemHandler(context, anyRepository, (handler, root) ->
                handler.submit(root, "Prune Worktrees", pruneWorktrees())));

        // Remote, Local > LFS, Help: git's own commands
        add(registry, selection, ConfigKeys.FETCH_MORE, new ItemHandler(context, RepoRoot::isShallow, (handler, root) -> {
            // Suggests 100 as the number of older commits to fetch into the shallow repository.
            final String count = handler.ask(dialogs, "Fetch More", "Enter the number of older commits to fetch.", "100");
            // Only a positive integer without a leading zero is accepted. "100" passes, while "0",
            // "05" and "-3" are dropped without a message.
            if (count != null && count.matches("[1-9][0-9]*")) {
                // Builds "git fetch --deepen=100" for the default answer.
                handler.submit(root, "Fetch More", command("fetch", "--deepen=" + count));
            }
        }));
        // Enabled only when the current branch has an upstream, because a bare pull and push rely
        // on it.
        add(registry, selection, ConfigKeys.SYNCHRONIZE, new ItemHandler(context, root -> RepositoryJobHandler.getUpstream(root) != null,
                (handler, root) -> handler.submit(root, "Synchronize", (git, env) -> {
                    // pull runs before push inside one job, so the push sends the branch as it
                    // stands after the pull.
                    GitJob.run(git, "pull");
                    GitJob.run(git, "push");
                    return null;
                })));
        add(registry, selection, ConfigKeys.LFS_INSTALL, new ItemHandler(context, workTree, (handler, root) ->
                handler.submit(root, "Install LFS", command("lfs", "install", "--local"))));
        add(registry, selection, ConfigKeys.LFS_PRUNE, new ItemHandler(context, workTree, (handler, root) ->
                handler.submit(root, "Prune LFS", command("lfs", "prune", "--verbose"))));
        add(registry, selection, ConfigKeys.FIND_OBJECT, new ItemHandler(context, anyRepository, (handler, root) -> {
            // Accepts a full object id or a prefix of one. git cat-file resolves the prefix.
            final String id = handler.ask(dialogs, "Find Object", "Enter the id (or a prefix) of the object to find.", "");
            if (id != null) {
                // The output joins the object's type and its pretty-printed content with a
                // newline. For a commit, that is "commit" followed by the commit's headers and
                // message.
                handler.submit(root, "Find Object", (git, env) -> GitJob.output(git, "cat-file", "-t", id) + "\n" + GitJob.output(git, "cat-file", "-p", id));
            }
        }));

        // Local
        add(registry, selection, ConfigKeys.UNDO_LAST_COMMIT, new ItemHandler(context, onBranch, (handler, root) -> {
            // Asks first because the reset moves the branch. The soft mode keeps the undone
            // changes staged.
            if (dialogs.confirm("Undo Last Commit", "Undo the last commit, keeping its changes staged?", "Undo", context.getUiContext())) {
                // Resets softly by exactly one commit, which runs "reset --soft HEAD~1".
                handler.submit(root, "Undo Last Commit", undoLastCommit("soft", 1));
            }
        }));
        add(registry, selection, ConfigKeys.UNDO_LAST_COMMIT_ADVANCED, new ItemHandler(context, onBranch, (handler, root) -> {
            // The default of 1 undoes only the last commit.
            final String count = handler.ask(dialogs, "Undo Commits", "Enter the number of commits to undo.", "1");
            // The mode is chosen only after a count was given. Cancelling either dialog leaves
            // mode at -1, or at whatever negative value choose returns.
            final int mode = count == null ? -1 : dialogs.choose("Undo Commits", "Keep the undone changes staged (soft), in the working tree "
                    + "(mixed), or discard them (hard)?", ResetHandler.MODES, 0, context.getUiContext());
            // The count is checked only after the mode was chosen, so a count such as "abc" is
            // dropped without a message once both dialogs are answered.
            if (mode >= 0 && count.matches("[1-9][0-9]*")) {
                // The index from choose selects the mode name from ResetHandler.MODES. For
                // example, count "3" with index 0 gives reset --<first mode> HEAD~3.
                handler.submit(root, "Undo Commits", undoLastCommit(ResetHandler.MODES.get(mode), Integer.parseInt(count)));
            }
        }));
        add(registry, selection, ConfigKeys.MODIFY_COMMIT, new ItemHandler(context, onBranch, (handler, root) -> {
            // Folds the staged changes into the last commit and keeps its message.
            if (dialogs.confirm("Modify Last Commit", "Add the staged changes to the last commit?", "Modify", context.getUiContext())) {
                // --no-edit keeps the existing message, so git opens no editor.
                handler.submit(root, "Modify Last Commit", amend(List.of("--no-edit")));
            }
        }));
        add(registry, selection, ConfigKeys.EDIT_COMMIT_MESSAGE, new ItemHandler(context, onBranch, (handler, root) -> {
            // Starts from the last commit's full message. lastCommit gives "" when the commit
            // cannot be read.
            final String message = handler.ask(dialogs, "Edit Commit Message", "The message of the last commit:", lastCommit(root, false));
            if (message != null) {
                // --only with no paths amends only the message and leaves the staged changes out
                // of the commit.
                handler.submit(root, "Edit Commit Message", amend(List.of("--only", "-m", message)));
            }
        }));
        add(registry, selection, ConfigKeys.EDIT_AUTHOR, new ItemHandler(context, onBranch, (handler, root) -> {
            // Starts from the last commit's author in the form "Name <email>".
            final String author = handler.ask(dialogs, "Edit Author", "The author of the last commit (Name <email>):", lastCommit(root, true));
            if (author != null) {
                // --only and --no-edit change the author alone and keep both the tree and the
                // message.
                handler.submit(root, "Edit Author", amend(List.of("--only", "--no-edit", "--author=" + author)));
            }
        }));
        add(registry, selection, ConfigKeys.RENAME_STASH, new ItemHandler(context, stashes, (handler, root) ->
                handler.pick("Rename Stash", "Select the stash to rename.", listStashes(root), name -> {
                    // The field starts empty, so a blank or cancelled answer becomes null through
                    // ask and nothing is renamed.
                    final String message = handler.ask(dialogs, "Rename Stash", "Enter the new message of " + name + ".", "");
                    if (message != null) {
                        // The job looks the stash up by the name picked here and then stores it
                        // again under the new message.
                        handler.submit(root, "Rename Stash", renameStash(name, message));
                    }
                })));
        add(registry, selection, ConfigKeys.DROP_STASH, new ItemHandler(context, stashes, (handler, root) ->
                handler.pick("Drop Stash", "Select the stash to drop.", listStashes(root), name -> {
                    // The stash's changes are lost once it is dropped, so a confirmation comes
                    // first.
                    if (dialogs.confirm("Drop Stash", "Drop " + name + "? Its changes will be lost.", "Drop", context.getUiContext())) {
                        handler.submit(root, "Drop Stash", dropStash(name));
                    }
                })));
        add(registry, selection, ConfigKeys.EDIT_IGNORE_FILE, new ItemHandler(context, workTree, (handler, root) -> {
            // The ignore file at the root of the work tree. Any .gitignore files in subdirectories
            // are not opened.
            final Path ignoreFile = root.getPath().resolve(".gitignore");
            try {
                // Creates an empty file first, so the desktop has an existing file to open.
                if (!Files.exists(ignoreFile)) {
                    Files.createFile(ignoreFile);
                }
            } catch (IOException e) {
                // The item stops here after showing the error, without trying to open a file that
                // does not exist.
                dialogs.showError("Edit Ignore File", "Could not create " + ignoreFile + ": " + e.getMessage(), context.getUiContext());
                return;
            }
            // Opens the file through a file: URI, so the program the desktop associates with the
            // file edits it.
            DesktopIntegration.openUrl(ignoreFile.toUri().toString());
        }));
        // the files selected in the files view, each toggled
        final Predicate<RepoRoot> filesSelected = root -> root.hasWorkTree() && !LocalChanges.selectedFiles(selection).isEmpty();
        // Each selected file's assume-unchanged flag is flipped. Files that had it set lose it,
        // and the others gain it.
        add(registry, selection, ConfigKeys.TOGGLE_ASSUME_UNCHANGED, new ItemHandler(context, filesSelected, (handler, root) ->
                handler.submit(root, "Toggle Assume Unchanged", toggleFlags(LocalChanges.paths(LocalChanges.selectedFiles(selection)), false))));
        // The same toggle, for the skip-worktree flag.
        add(registry, selection, ConfigKeys.TOGGLE_SKIP_WORKTREE, new ItemHandler(context, filesSelected, (handler, root) ->
                handler.submit(root, "Toggle Skip Worktree", toggleFlags(LocalChanges.paths(LocalChanges.selectedFiles(selection)), true))));
        add(registry, selection, ConfigKeys.CREATE_PATCH, new ItemHandler(context, workTree, (handler, root) -> {
            // HEAD as the default makes a patch of the last commit.
            final String revision = handler.ask(dialogs, "Create Patch", "Enter the commit to create the patch of.", "HEAD");
            // The target file is asked only after a revision was given. A null file cancels the
            // item.
            final Path file = revision == null ? null : dialogs.askFile("Create Patch", true, context.getUiContext());
            if (file != null) {
                // The revision and the target path are fixed now. The patch is written when the
                // job runs.
                handler.submit(root, "Create Patch", createPatch(revision, file));
            }
        }));

        // Branch
        add(registry, selection, ConfigKeys.RESET_BRANCH, new ItemHandler(context, root -> listRefs(root, HEADS).size() > 1, (handler, root) -> {
            // The current branch is removed from the list, because it cannot be moved this way.
            final List<String> branches = listBranches(root, false);
            branches.remove(currentBranch(root));
            // The item is enabled only when more than one local branch exists, so at least one
            // other branch remains in the list.
            handler.pick("Reset Branch", "Select the branch (not checked out) to move.", branches, branch -> {
                final String revision = handler.ask(dialogs, "Reset Branch", "Enter the commit to move '" + branch + "' to.", "HEAD");
                if (revision != null) {
                    // The job force-moves the picked branch to the typed commit.
                    handler.submit(root, "Reset Branch", resetBranch(branch, revision));
                }
            });
        }));
        // Enabled only while a branch is checked out and remote branches exist to choose from.
        add(registry, selection, ConfigKeys.CHANGE_TRACKED_BRANCH, new ItemHandler(context, root -> currentBranch(root) != null
                && !listRemoteBranches(root).isEmpty(), (handler, root) ->
                handler.pick("Change Tracked Branch", "Select the remote branch '" + currentBranch(root) + "' tracks.", listRemoteBranches(root),
                        upstream -> handler.submit(root, "Change Tracked Branch", changeTrackedBranch(upstream)))));
        // With branch and upstream both null, the current branch is rebased onto the picked
        // branch.
        add(registry, selection, ConfigKeys.REBASE_HEAD_TO, new ItemHandler(context, onBranch, (handler, root) ->
                handler.pick("Rebase HEAD To", "Select the branch to rebase '" + currentBranch(root) + "' onto.", others(root),
                        onto -> handler.submit(root, "Rebase", rebase(null, onto, null)))));
        add(registry, selection, ConfigKeys.REBASE_TO_HEAD, new ItemHandler(context, onBranch, (handler, root) -> {
            // The current branch becomes the onto target of the rebase.
            final String head = currentBranch(root);
            final List<String> branches = listBranches(root, false);
            // The current branch cannot be rebased onto itself, so it is removed from the choices.
            branches.remove(head);
            // The picked branch is passed as branch, so rebase checks it out before it rebases
            // onto head.
            handler.pick("Rebase To HEAD", "Select the branch to rebase onto '" + head + "'.", branches,
                    branch -> handler.submit(root, "Rebase", rebase(branch, head, null)));
        }));
        // Two picks in order: first the upstream, whose later commits are moved, then the branch
        // they move onto, as "rebase --onto onto upstream".
        add(registry, selection, ConfigKeys.REBASE_ONTO, new ItemHandler(context, onBranch, (handler, root) ->
                handler.pick("Rebase Onto", "Select the upstream: the commits after it are moved.", others(root), upstream ->
                        handler.pick("Rebase Onto", "Select the branch to move them onto.", others(root),
                                onto -> handler.submit(root, "Rebase", rebase(null, onto, upstream))))));
        add(registry, selection, ConfigKeys.INTERACTIVE_REBASE, new ItemHandler(context, onBranch, (handler, root) -> {
            // HEAD~2 as the default rewrites the last two commits.
            final String upstream = handler.ask(dialogs, "Interactive Rebase", "Enter the commit after which to rewrite the history.", "HEAD~2");
            if (upstream != null) {
                // A null autosquash is passed through unchanged to the rebase service.
                handler.submit(root, "Interactive Rebase", rebaseInteractive(upstream, null));
            }
        }));
        add(registry, selection, ConfigKeys.AUTOSQUASH, new ItemHandler(context, onBranch, (handler, root) -> {
            // Works like Interactive Rebase but passes true, so the fixup! and squash! commits are
            // folded in.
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
        // Shared by the items below that need the window manager, the license manager, the update
        // checker and the settings.
        final ServiceLocator services = context.getServiceLocator();
        final UiContext ui = context.getUiContext();
        // The update check runs when the item is triggered, not when it is registered.
        bind(registry, ConfigKeys.CHECK_FOR_UPDATES, new LoggingInit("Check for Updates") {
            @Override
            protected void execute() {
                // The application object gives access to the license, the session and the
                // application used to build the query.
                final NorteRexApp app = services.getWindowManager().context;
                final LicenseInfo license = app.getLicenseHolder().getLicense();
                final UpdateCheck check;
                try {
                    // A failed request, an unparsable response or a response of the wrong shape
                    // all end up in the catch below.
                    check = UpdateCheck.query(NorteRexApp.createUpdateInfo(license, app.getSession().getContext(), services.getUpdateChecker()),
                            UpdateSettings.DEFAULT, NorteRexApp.createEnvironment(app.getApplication(), -1, null), ui);
                } catch (IOException | ParseException | ClassCastException e) {
                    // Shows the exception's own text and leaves the item without opening anything.
                    dialogs.showError("Check for Updates", "The check for updates failed: " + e, ui);
                    return;
                }
                // A null check result means no newer version exists, so the user gets a message
                // instead of a dialog.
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
                // Creates the license dialog from the current license status and opens it right
                // away.
                licenses.create(licenses.getStatus(), null, ui).open();
            }
        });
        // The URL comes from the Defaults key when that key is set, and from the literal fallback
        // otherwise. It is read again each time the item is triggered.
        bind(registry, ConfigKeys.ONLINE_DOCUMENTATION, openUrl("documentation.url", "https://www.examplesoft.example/norterex/documentation"));
        bind(registry, ConfigKeys.SHOW_RELEASE_NOTES, openUrl("releaseNotes.url", "https://www.examplesoft.example/norterex/release-notes"));
        bind(registry, ConfigKeys.SHOW_CHANGELOG, openUrl("changelog.url", "https://www.examplesoft.example/norterex/changelog"));
        bind(registry, ConfigKeys.SHOW_WELCOME_PAGE, openUrl("welcome.url", "https://www.examplesoft.example/norterex/welcome"));
        bind(registry, ConfigKeys.SEND_FEEDBACK, openUrl("feedback.url", "https://www.examplesoft.example/norterex/feedback"));

        // All the View options below are stored in this settings section, each under its key's id.
        final ConfigNode view = services.getSettings().section("view");
        // These options are off by default. Each becomes a check item whose change refreshes the
        // views.
        for (ActionKey key : List.of(ConfigKeys.SHOW_UNCHANGED_FILES, ConfigKeys.SHOW_IGNORED_FILES, ConfigKeys.SHOW_ASSUME_UNCHANGED_FILES,
                ConfigKeys.SHOW_SKIPPED_FILES, ConfigKeys.SHOW_RENAME_SOURCE_FILES, ConfigKeys.SHOW_FILES_FROM_SUBMODULES,
                ConfigKeys.SEPARATE_WORKING_TREE_AND_INDEX, ConfigKeys.SHOW_REMOTE_TRACKED_BRANCHES,
                ConfigKeys.SHOW_REMOTE_BRANCHES_IN_GIT_FLOW_SECTIONS, ConfigKeys.GROUP_REFS_BY_PATH, ConfigKeys.GROUP_EXCEPT_SINGLE_REFS,
                ConfigKeys.SHOW_GROUPS_FIRST)) {
            // The option is named by the key's id, so the stored setting and the menu key share
            // the same name.
            bind(registry, key, toggle(view, key.getId(), false, refreshViews));
        }
        // Unversioned files are shown by default, unlike the options in the loop above.
        bind(registry, ConfigKeys.SHOW_UNVERSIONED_FILES, toggle(view, ConfigKeys.SHOW_UNVERSIONED_FILES.getId(), true, refreshViews));
        // Files from subdirectories are also listed by default.
        bind(registry, ConfigKeys.FILES_FROM_SUBDIRECTORIES, toggle(view, ConfigKeys.FILES_FROM_SUBDIRECTORIES.getId(), true, refreshViews));
        // The three sort orders form one choice, stored under "sortRefs". Sorting by name is the
        // default because it is the first key.
        choice(registry, view, "sortRefs", List.of(ConfigKeys.SORT_REFS_BY_NAME, ConfigKeys.SORT_REFS_BY_NAME_NUMBERS_REVERSED,
                ConfigKeys.SORT_REFS_BY_COMMIT_TIME), refreshViews);
    }

    /**
     * Registers the Changes view menu's items: Reload, Swap Sides and the compare mode (kept in the
     * "view" section of the settings), each showing the selected file's changes again.
     */
    static void registerChangesView(@NotNull BaseActionRegistry registry, @NotNull ConfigNode view, @NotNull Runnable reloadChanges) {
        bind(registry, ConfigKeys.RELOAD, new LoggingInit("Reload") {
            @Override
            protected void execute() {
                // Only reloads the changes view. None of the view options change.
                reloadChanges.run();
            }
        });
        // Swapping sides is off by default and reloads the shown changes when toggled.
        bind(registry, ConfigKeys.SWAP_SIDES, toggle(view, ConfigKeys.SWAP_SIDES.getId(), false, reloadChanges));
        // The compare mode is stored under "compareMode", and the automatic mode is the default
        // because it is first.
        choice(registry, view, "compareMode", List.of(ConfigKeys.AUTOMATIC_COMPARE_MODE, ConfigKeys.SHOW_INDEX_CHANGES,
                ConfigKeys.SHOW_WORKING_TREE_CHANGES), reloadChanges);
    }

    /** Check items of which one is selected: the option holds its key's id, the first key's by default. */
    private static void choice(@NotNull BaseActionRegistry registry, @NotNull ConfigNode section, @NotNull String option,
                               @NotNull List<ActionKey> keys, @NotNull Runnable refresh) {
        // Shared by all the items of this choice, so each item's execute can clear its siblings.
        // The list is filled completely before any item can be triggered.
        final List<LoggingInit> items = new ArrayList<>();
        for (ActionKey key : keys) {
            final LoggingInit item = new LoggingInit(key.getId()) {
                @Override
                protected void execute() {
                    // Stores the chosen key's id, so the choice survives a restart.
                    section.put(option, key.getId());
                    // Keeps exactly one item checked: the triggered one is selected and every
                    // other item is cleared.
                    items.forEach(other -> other.setSelected(other == this));
                    refresh.run();
                }
            };
            item.setCheckable(true);
            // The item starts checked when the stored id matches its key. When nothing is stored,
            // the first key's id is used, so the first item is checked.
            item.setSelected(key.getId().equals(section.getString(option, keys.get(0).getId())));
            items.add(item);
            // An item whose key is already bound is still in items and takes part in clearing, but
            // it is not registered.
            bind(registry, key, item);
        }
    }

    /**
     * Puts each view menu of the menu bar (Repositories, Branches with the sorting and grouping of
     * refs, Changes) on its view as the view's context menu, filled from the menu each time it opens.
     */
    static void installViewMenus(@NotNull MenuBar menuBar, @NotNull java.util.function.Function<String, org.eclipse.swt.widgets.Control> views,
                                 @NotNull ActionRegistrar actions) {
        // Maps the menu bar's view menu titles to the view names that the views function resolves.
        final java.util.Map<String, String> names = java.util.Map.of("Repositories", "directories", "Branches", "branches", "Changes", "changes");
        menuBar.getViewMenus().forEach((title, viewMenu) -> {
            // Titles without a view name get no control, so their menu is left unattached.
            final org.eclipse.swt.widgets.Control control = names.containsKey(title) ? views.apply(names.get(title)) : null;
            // the repositories' own items (Close, Remove, ...) first
            final Menu2 model = "Repositories".equals(title) ? new Menu2(title) : viewMenu;
            // Only the Repositories menu is rebuilt: the repositories popup's own items come
            // first, then a separator, then the view menu's items.
            if (model != viewMenu) {
                menuBar.getPopupMenu(title).getItems().forEach(entry -> model.addItem(entry.getKey(), entry.getText(), actions));
                model.addSeparator();
                viewMenu.getItems().forEach(entry -> model.addItem(entry.getKey(), entry.getText(), actions));
            }
            // A view menu is attached only to a view the function returns.
            if (control != null) {
                final org.eclipse.swt.widgets.Menu menu = new org.eclipse.swt.widgets.Menu(control);
                // The SWT menu is refilled from the model every time it is shown, so the items'
                // enabled states are current when it opens.
                menu.addListener(org.eclipse.swt.SWT.Show, event -> model.fill(menu, actions));
                // The menu becomes the view control's context menu.
                control.setMenu(menu);
            }
        });
    }

    /**
     * Registers the items that act on the window's views: Window > (view) shows and focuses it,
     * Hide View hides the one last focused; Edit's Select All/None of the file list and its copies
     * (the selected files' relative paths, the selected commit's id or message); Stash Selected
     * Files and Interactive Rebase From the selected commit, as jobs on the selected repository.
     */
    static void registerWindowItems(@NotNull BaseActionRegistry registry, @NotNull RepositoryWindowViews views, @NotNull ItemSelectionModel selection,
                                    @NotNull ActionContext context, @NotNull ActionDialogs dialogs, @NotNull java.util.function.Consumer<Path> openRepository,
                                    @NotNull MenuBar menuBar, @NotNull MainFrame actions) {
        // the repositories view's menu: Close takes the repository out of the window, Remove out of the program's list too
        final RepoLister lister = context.getServiceLocator().getSession().getRepoLister();
        // Requires a single selected repository that the program's repository list knows. Rename
        // and similar items look it up through lister.find.
        final Predicate<ItemSelectionModel> repositorySelected = model -> model.getSingleItem() != null && lister.find(model.getSingleItem().getPath()) != null;
        // the repositories selected in the view, one whose directory is gone too (the selection model has only valid ones)
        final java.util.function.Supplier<java.util.Set<Repository2>> selectedRepositories = () -> ((java.util.Set<RepositoryNode>) views.getSelectedNodes()).stream()
                .map(RepositoryNode::getRepository).filter(java.util.Objects::nonNull).collect(java.util.stream.Collectors.toCollection(java.util.LinkedHashSet::new));
        // The supplier reads the view's selected nodes again on every check, so repositories whose
        // directory is gone count too.
        final Predicate<ItemSelectionModel> repositoriesSelected = model -> !selectedRepositories.get().isEmpty();
        // Close only removes the selected repositories from this window. The program's list keeps
        // them.
        bind(registry, ConfigKeys.CLOSE_REPOSITORY, new HandlerAction(handler(repositoriesSelected, model -> actions.removeRepositories(selectedRepositories.get())), selection));
        bind(registry, ConfigKeys.REMOVE_REPOSITORY, new HandlerAction(handler(repositoriesSelected, model -> {
            final java.util.Set<Repository2> repositories = selectedRepositories.get();
            // The confirmation lists every selected path, joined by ", ". Their files on disk are
            // not touched.
            if (dialogs.confirm("Remove Repository", "Remove " + repositories.stream().map(repository -> repository.getPath().toString()).collect(java.util.stream.Collectors.joining(", "))
                    + " from the list of repositories? The files stay.", "Remove", context.getUiContext())) {
                // each window showing one closes it, this one too: the list keeps no repository a window shows
                for (AppView window : context.getServiceLocator().getWindowManager().context.getWindowHost().getContent().getViews()) {
                    // Main windows drop the repositories from their views. Other views that are
                    // SelectionAware close them in their own way.
                    if (window instanceof MainFrame frame) {
                        frame.removeRepositories(repositories);
                    } else if (window instanceof SelectionAware log) {
                        log.closeRepositories(repositories);
                    }
                }
                // The repositories are removed from the program's list only after every window has
                // let go of them.
                repositories.forEach(lister::removeRepository);
            }
        }), selection));
        // the repositories view's Rename: the name the view shows for the repository, kept in the settings
        bind(registry, ConfigKeys.RENAME_REPOSITORY, new HandlerAction(handler(repositorySelected, model -> {
            // The predicate ensured that lister knows the single item, so the lookup finds it.
            final Repository2 repository = lister.find(model.requireSingleItem().getPath());
            // Starts from the name the view currently shows for the repository.
            final String name = dialogs.askText("Rename Repository", "Enter the name the repositories view shows for " + repository.getPath() + ".",
                    views.displayName(repository), context.getUiContext());
            if (name != null && !name.isBlank()) {
                // The trimmed name goes to the view, which keeps it in the settings under the
                // repository's path.
                views.renameRepository(repository.getPath(), name.trim());
            }
        }), selection));
        // Repository > Add Group: a group of the repositories view; the selected repository is listed under it
        bind(registry, ConfigKeys.ADD_GROUP, action("Add Group", () -> {
            // A group needs a name. A cancelled or blank answer adds nothing.
            final String name = dialogs.askText("Add Group", "Enter the name of the group.", "", context.getUiContext());
            if (name != null && !name.isBlank()) {
                final RepoRoot selected = selection.getSingleItem();
                // The selected repository is listed under the new group only when the program's
                // list knows it. Otherwise the group starts empty.
                views.addGroup(name.trim(), selected != null && lister.find(selected.getPath()) != null ? lister.find(selected.getPath()).getPath() : null);
            }
        }));
        // the repositories view's Select Obsolete Repositories: the repositories whose directory is gone are added to the selection
        bind(registry, ConfigKeys.SELECT_OBSOLETE_REPOSITORIES, new ApplyFilterAction(() -> {
            // The repositories view is an SWT Tree with top-level items and, under groups, child
            // items.
            final org.eclipse.swt.widgets.Tree tree = (org.eclipse.swt.widgets.Tree) views.getView("directories");
            final List<RepositoryNode> obsolete = new ArrayList<>();
            // the repositories listed under a group too
            for (org.eclipse.swt.widgets.TreeItem item : Stream.of(tree.getItems()).flatMap(top -> Stream.concat(Stream.of(top), Stream.of(top.getItems()))).toList()) {
                final Repository2 repository = ((RepositoryNode) item.getData()).getRepository();
                // Nodes without a repository, such as groups, are skipped. Only repositories
                // marked broken are collected.
                if (repository != null && repository.isBroken()) {
                    obsolete.add((RepositoryNode) item.getData());
                }
            }
            // The filter action receives the collected nodes to add to the selection.
            return obsolete;
        }, selection));
        // Help > Search Commands: the enabled menu item whose title contains the text asked (one of them chosen when several) runs
        bind(registry, CommandSearch.KEY, action("Search Commands", () -> {
            final String text = dialogs.askText("Search Commands", "Enter a part of the command's name.", "", context.getUiContext());
            // A cancelled or blank query ends the search quietly.
            if (text == null || text.isBlank()) {
                return;
            }
            final List<String> titles = new ArrayList<>();
            final List<LoggingInit> found = new ArrayList<>();
            // The query is trimmed and lower-cased once here, and collectCommands lower-cases each
            // title before comparing.
            collectCommands(menuBar.getMenus(), text.trim().toLowerCase(), actions, titles, found);
            if (found.isEmpty()) {
                dialogs.showMessage("Search Commands", "No command is named like '" + text.trim() + "'.", context.getUiContext());
                return;
            }
            // A single match runs directly. With several matches, the user chooses from titles,
            // whose indexes match those in found.
            final int chosen = found.size() == 1 ? 0 : dialogs.choose("Search Commands", "Run which command?", titles, 0, context.getUiContext());
            // A negative choice means the dialog was cancelled, and nothing runs.
            if (chosen >= 0) {
                found.get(chosen).trigger();
            }
        }));
        final ConfigNode view = context.getServiceLocator().getSettings().section("view");
        // The shell is taken from the files view's control, so the toolbar toggle acts on this
        // window.
        final org.eclipse.swt.widgets.Shell shell = views.getView("files").getShell();
        // Shown by default. A change calls showToolbar, which reads the option again and relays
        // the shell out.
        bind(registry, ConfigKeys.SHOW_TOOLBAR, toggle(view, ConfigKeys.SHOW_TOOLBAR.getId(), true, () -> showToolbar(shell, view)));
        // Repository > Search for Repositories: the repositories found below the directory are added to the window
        bind(registry, ConfigKeys.SEARCH_REPOSITORIES, action("Search for Repositories", () -> {
            // The user's home directory is the default starting point of the search.
            final String directory = dialogs.askText("Search for Repositories", "Enter the directory to search for Git repositories.",
                    System.getProperty("user.home"), context.getUiContext());
            if (directory == null) {
                return;
            }
            // Walks at most four levels below the directory and matches any entry named ".git".
            // For example, /home/u/a/.git opens /home/u/a.
            try (Stream<Path> found = Files.find(Path.of(directory), 4, (path, attributes) -> path.endsWith(".git"))) {
                // The parents are sorted, so repositories open in path order rather than in the
                // order the walk found them.
                found.map(Path::getParent).sorted().forEach(openRepository);
            } catch (IOException | java.io.UncheckedIOException e) {
                dialogs.showError("Search for Repositories", "Could not search " + directory + ": " + e.getMessage(), context.getUiContext());
            }
        }));
        // Map.of gives no iteration order. That order only affects the order of registration, and
        // both the Output and Journal keys show the "output" view.
        final java.util.Map<ActionKey, String> shown = java.util.Map.of(ConfigKeys.SHOW_REPOSITORIES_VIEW, "directories", ConfigKeys.SHOW_BRANCHES_VIEW, "branches",
                ConfigKeys.SHOW_FILES_VIEW, "files", ConfigKeys.SHOW_CHANGES_VIEW, "changes", ConfigKeys.SHOW_OUTPUT_VIEW, "output",
                // Journal: the output of the window's jobs
                ConfigKeys.SHOW_JOURNAL_VIEW, "output");
        shown.forEach((key, name) -> bind(registry, key, action(name, () -> {
            // Focusing brings the view forward. The parent's layout is then redone so a view that
            // was hidden gets its space back.
            views.focus(name);
            views.getView(name).getParent().layout(true);
        })));
        // the view last focused (the window's mode)
        bind(registry, ConfigKeys.HIDE_VIEW, action("Hide View", () -> {
            // The mode holds the name of the view focused last, and that is the view that gets
            // hidden.
            final org.eclipse.swt.widgets.Control control = views.getView(views.getMode());
            control.setVisible(false);
            // The parent's layout is redone so the remaining views fill the space.
            control.getParent().layout(true);
        }));
        final org.eclipse.swt.widgets.Table files = (org.eclipse.swt.widgets.Table) views.getView("files");
        bind(registry, ConfigKeys.SELECT_ALL, action("Select All", () -> {
            // SWT's selectAll does not send a Selection event, so the event is sent by hand to let
            // the listeners update the selection model.
            files.selectAll();
            files.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
        }));
        bind(registry, ConfigKeys.SELECT_NONE, action("Select None", () -> {
            // The same applies to deselectAll. Without the event the window would keep acting on
            // the old selection.
            files.deselectAll();
            files.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
        }));
        // Needs a single repository and at least one selected file in the files view.
        final Predicate<ItemSelectionModel> filesSelected = model -> model.getSingleItem() != null && !views.getSelectionList().isEmpty();
        // Needs a single repository and a commit selected in the commit list.
        final Predicate<ItemSelectionModel> commitSelected = model -> model.getSingleItem() != null && views.getSelectedCommit() != null;
        // The copied text has one relative path per line, in the order of the view's selection.
        bind(registry, ConfigKeys.COPY_RELATIVE_PATH, new HandlerAction(handler(filesSelected, model -> copy(String.join("\n", selectedPaths(views)))), selection));
        // Copies the commit's full id.
        bind(registry, ConfigKeys.COPY_ID, new HandlerAction(handler(commitSelected, model -> copy(views.getSelectedCommit().getName())), selection));
        // Copies the commit's full message. It copies "" when the commit cannot be read.
        bind(registry, ConfigKeys.COPY_MESSAGE, new HandlerAction(handler(commitSelected,
                model -> copy(commitMessage(model.requireSingleItem(), views.getSelectedCommit().getName(), false))), selection));
        // Edit > Select Repository Root: the repository holding the selected files is selected in the repositories view
        bind(registry, ConfigKeys.SELECT_REPOSITORY_ROOT, new HandlerAction(handler(filesSelected, model -> {
            // The files view's selection is cleared before the repositories view takes over the
            // selection.
            files.deselectAll();
            views.selectRepository(model.requireSingleItem().getPath());
            views.focus("directories");
        }), selection));
        bind(registry, ConfigKeys.SAVE_STASH_SELECTION, new HandlerAction(handler(filesSelected, model -> {
            // askText is called directly, so an empty answer is allowed and means a stash without
            // a message. A null answer cancels.
            final String message = dialogs.askText("Stash Selected Files", "Enter the message of the stash.", "", context.getUiContext());
            if (message != null) {
                final List<RepoPathItem> items = new ArrayList<>();
                for (String path : selectedPaths(views)) {
                    // Each selected path is paired with the single selected repository.
                    items.add(new RepoPathItem(model.requireSingleItem(), RepoPath.of(path)));
                }
                // An empty message is passed as null, so the stash gets no message.
                LocalChanges.run(context, new SaveStashFilesOperation(items, false, false, message.isEmpty() ? null : message), "Stash Selected Files");
            }
        }), selection));
        // Items that act on one file need exactly one selected file.
        final Predicate<ItemSelectionModel> oneFile = model -> model.getSingleItem() != null && views.getSelectionList().size() == 1;
        bind(registry, ConfigKeys.SHOW_FILE_CHANGES, new HandlerAction(handler(oneFile, model -> {
            // Reloads the changes for the selected file before its view is focused.
            views.reloadChanges();
            views.focus("changes");
        }), selection));
        // The selected relative path is resolved against the repository root and opened by the
        // desktop as a file: URI.
        bind(registry, ConfigKeys.EDIT_FILE, new HandlerAction(handler(oneFile, model ->
                DesktopIntegration.openUrl(model.requireSingleItem().getPath().resolve(selectedPaths(views).get(0)).toUri().toString())), selection));
        bind(registry, ConfigKeys.SAVE_AS, new HandlerAction(handler(oneFile, model -> {
            // The source is resolved before the dialog asks for the target.
            final Path source = model.requireSingleItem().getPath().resolve(selectedPaths(views).get(0));
            final Path target = dialogs.askFile("Save As", true, context.getUiContext());
            try {
                if (target != null) {
                    // An existing target file is overwritten. A cancelled dialog gives a null
                    // target and nothing is copied.
                    Files.copy(source, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (IOException e) {
                dialogs.showError("Save As", "Could not save " + source + " as " + target + ": " + e.getMessage(), context.getUiContext());
            }
        }), selection));
        // Remote > Push Commits: the commits up to the selected one, to the branch the current one tracks
        bind(registry, ConfigKeys.PUSH_COMMITS, new HandlerAction(handler(model -> commitSelected.test(model)
                && RepositoryJobHandler.getUpstream(model.getSingleItem()) != null, model -> {
            // The upstream arrives as a pair: index 0 is the remote and index 1 the branch name.
            final String[] upstream = RepositoryJobHandler.getUpstream(model.requireSingleItem());
            final String commit = views.getSelectedCommit().getName();
            // The upstream is checked again because it can change between the enabled check and
            // the trigger. The confirmation shows the first seven characters of the id.
            if (upstream != null && dialogs.confirm("Push Commits", "Push the commits up to " + commit.substring(0, 7) + " to " + upstream[0] + "/"
                    + upstream[1] + "?", "Push", context.getUiContext())) {
                // Pushes the selected commit, with the commits before it, to the upstream branch.
                // For upstream origin/main this runs "push origin <id>:refs/heads/main".
                GitJob.submit(context.getJobRunner(), context.getUiContext(), model.requireSingleItem(), "Push Commits",
                        command("push", upstream[0], commit + ":refs/heads/" + upstream[1]));
            }
        }), selection));
        bind(registry, ConfigKeys.USE_MESSAGE_FOR_COMMIT, new HandlerAction(handler(commitSelected, model -> {
            // The full message of the selected commit replaces the text in the commit message
            // editor.
            final String message = commitMessage(model.requireSingleItem(), views.getSelectedCommit().getName(), false);
            // The message view may be a StyledText or a plain Text, and both are handled. Any
            // other control is left alone and only focused.
            if (views.getView("message") instanceof org.eclipse.swt.custom.StyledText editor) {
                editor.setText(message);
            } else if (views.getView("message") instanceof org.eclipse.swt.widgets.Text editor) {
                editor.setText(message);
            }
            views.focus("message");
        }), selection));
        // Opens the staged content of the single selected file, read from the index rather than
        // from the working tree.
        bind(registry, ConfigKeys.INDEX_EDITOR, new HandlerAction(handler(oneFile, model ->
                openIndexEditor(model.requireSingleItem(), selectedPaths(views).get(0), context, dialogs)), selection));
        // keys that are a registry key under another name
        final java.util.Map<ActionKey, LoggingInit> twins = new java.util.LinkedHashMap<>();
        // Each of these keys reuses the action already bound under another key. Show Branch
        // Details uses the context action of Show Details.
        twins.put(ConfigKeys.SHOW_BRANCH_DETAILS, registry.getContextAction(ConfigKeys.SHOW_DETAILS));
        twins.put(ConfigKeys.OPEN_WORKING_TREE, registry.getAction(ConfigKeys.OPEN_REPOSITORY));
        twins.put(ConfigKeys.CONFLICT_SOLVER, registry.getAction(ConfigKeys.RESOLVE_TOOL));
        // Window > Search: Help > Search Commands
        twins.put(ConfigKeys.SHOW_SEARCH_VIEW, registry.getAction(CommandSearch.KEY));
        // A source key with no action is skipped. bind also leaves keys that are already bound
        // unchanged.
        twins.forEach((key, twin) -> {
            if (twin != null) {
                bind(registry, key, twin);
            }
        });
        // The "^" makes the rebase start at the parent, so the selected commit itself can be
        // rewritten.
        bind(registry, ConfigKeys.INTERACTIVE_REBASE_FROM, new HandlerAction(handler(commitSelected, model ->
                GitJob.submit(context.getJobRunner(), context.getUiContext(), model.requireSingleItem(), "Interactive Rebase",
                        rebaseInteractive(views.getSelectedCommit().getName() + "^", null))), selection));
    }

    /**
     * Walks the menus depth first and adds every enabled item whose lower-cased title contains
     * text. titles and found grow together, so equal indexes belong to the same command.
     */
    private static void collectCommands(@NotNull List<Menu2> menus, @NotNull String text, @NotNull ActionRegistrar actions, @NotNull List<String> titles,
                                        @NotNull List<LoggingInit> found) {
        for (Menu2 menu : menus) {
            for (MenuEntry entry : menu.getItems()) {
                final LoggingInit action = actions.getAction(entry.getKey());
                // Search Commands itself is left out so that it never finds itself.
                if (action != null && action.isEnabled() && entry.getKey() != CommandSearch.KEY && entry.getText().toLowerCase().contains(text)) {
                    // The title shown in the choice is "Menu > Item", which tells apart items of
                    // the same name in different menus.
                    titles.add(menu.getTitle() + " > " + entry.getText());
                    found.add(action);
                }
            }
            // Submenus are searched after their menu's own items.
            collectCommands(menu.getSubmenus(), text, actions, titles, found);
        }
    }

    /** View > Show Toolbar: the window's tool bar is shown or left out of its layout, as the option says. */
    static void showToolbar(@NotNull org.eclipse.swt.widgets.Shell shell, @NotNull ConfigNode view) {
        // Shown by default, the same default the toggle item registers.
        final boolean shown = view.getBoolean(ConfigKeys.SHOW_TOOLBAR.getId(), true);
        for (org.eclipse.swt.widgets.Control child : shell.getChildren()) {
            if (child instanceof org.eclipse.swt.widgets.ToolBar toolBar) {
                // Hiding alone would leave a blank gap. Setting exclude takes the toolbar out of
                // the GridLayout, so the other children take its space.
                toolBar.setVisible(shown);
                ((org.eclipse.swt.layout.GridData) toolBar.getLayoutData()).exclude = !shown;
            }
        }
        // A layout pass is needed before the change in exclude has any effect.
        shell.layout(true);
    }

    /**
     * Local > Index Editor: the staged content of the file in an editor window; Save to Index
     * stages the edited text as the file's content, in a job on the repository.
     */
    private static void openIndexEditor(@NotNull RepoRoot root, @NotNull String path, @NotNull ActionContext context, @NotNull ActionDialogs dialogs) {
        final String staged;
        // Opens the repository that contains the root and closes it again when the read is done.
        try (Repository repository = new FileRepositoryBuilder().findGitDir(root.getPath().toFile()).build()) {
            final org.eclipse.jgit.dircache.DirCacheEntry entry = repository.readDirCache().getEntry(path);
            // The decoder reports malformed input instead of replacing it, so non-UTF-8 content
            // fails with CharacterCodingException instead of being edited in a garbled form.
            staged = entry == null ? null
                    : StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(repository.open(entry.getObjectId()).getBytes())).toString();
        } catch (java.nio.charset.CharacterCodingException e) {
            dialogs.showError("Index Editor", "'" + path + "' is not UTF-8 text and cannot be edited here.", context.getUiContext());
            return;
        } catch (IOException e) {
            dialogs.showError("Index Editor", "Could not read the index: " + e.getMessage(), context.getUiContext());
            return;
        }
        // A null value here means the index has no entry for the path.
        if (staged == null) {
            dialogs.showError("Index Editor", "'" + path + "' is not in the index.", context.getUiContext());
            return;
        }
        // The editor is a child of the window's shell when the UI context supplies one. Otherwise
        // it is a top-level shell on the current display.
        final org.eclipse.swt.widgets.Shell editor = context.getUiContext() instanceof ShellContext window
                ? new org.eclipse.swt.widgets.Shell(window.getShell(), org.eclipse.swt.SWT.SHELL_TRIM)
                : new org.eclipse.swt.widgets.Shell(org.eclipse.swt.widgets.Display.getCurrent(), org.eclipse.swt.SWT.SHELL_TRIM);
        editor.setText("Index Editor - " + path);
        editor.setLayout(new org.eclipse.swt.layout.GridLayout(1, false));
        final org.eclipse.swt.widgets.Text text = new org.eclipse.swt.widgets.Text(editor, org.eclipse.swt.SWT.MULTI | org.eclipse.swt.SWT.BORDER
                | org.eclipse.swt.SWT.V_SCROLL | org.eclipse.swt.SWT.H_SCROLL);
        text.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.SWT.FILL, org.eclipse.swt.SWT.FILL, true, true));
        text.setText(staged);
        final org.eclipse.swt.widgets.Button save = new org.eclipse.swt.widgets.Button(editor, org.eclipse.swt.SWT.PUSH);
        save.setText("Save to Index");
        save.addListener(org.eclipse.swt.SWT.Selection, event -> {
            // The text is read before close, because closing the shell disposes the Text widget.
            final byte[] content = text.getText().getBytes(StandardCharsets.UTF_8);
            editor.close();
            // Staging runs as a job on the repository, so the index is written away from the UI
            // thread.
            GitJob.submit(context.getJobRunner(), context.getUiContext(), root, "Index Editor", stage(root.getPath(), path, content));
        });
        editor.setSize(600, 400);
        editor.open();
    }

    /** Stores the content as a blob and points the file's index entry at it. */
    @NotNull
    static GitJob stage(@NotNull Path rootPath, @NotNull String path, byte[] content) {
        // The index write happens when the job runs, not when stage is called.
        return (git, env) -> {
            try (Repository repository = new FileRepositoryBuilder().findGitDir(rootPath.toFile()).build();
                 org.eclipse.jgit.lib.ObjectInserter inserter = repository.newObjectInserter()) {
                // The content is stored as a blob object. Its id is the id of that content.
                final ObjectId blob = inserter.insert(Constants.OBJ_BLOB, content);
                // Flushing writes the object before the index refers to it.
                inserter.flush();
                // The index is locked, so no other writer can change it until the unlock below.
                final org.eclipse.jgit.dircache.DirCache index = repository.lockDirCache();
                try {
                    final org.eclipse.jgit.dircache.DirCacheEditor edit = index.editor();
                    edit.add(new org.eclipse.jgit.dircache.DirCacheEditor.PathEdit(path) {
                        @Override
                        public void apply(org.eclipse.jgit.dircache.DirCacheEntry entry) {
                            // Only the entry's object id, length and time stamp change. The mode
                            // and the stage stay as they were.
                            entry.setObjectId(blob);
                            entry.setLength(content.length);
                            // git compares the working tree's file anew
                            entry.setLastModified(java.time.Instant.EPOCH);
                        }
                    });
                    // Writes the edited index. The unlock in the finally block runs whether or not
                    // this succeeds.
                    edit.commit();
                } finally {
                    index.unlock();
                }
            } catch (IOException e) {
                // The I/O error is reported as a GitException that names the path.
                throw new GitException("Could not stage " + path + ": " + e.getMessage());
            }
            return null;
        };
    }

    @NotNull
    private static SelectionActionHandler handler(@NotNull Predicate<ItemSelectionModel> condition, @NotNull java.util.function.Consumer<ItemSelectionModel> work) {
        // Adapts a predicate and an action on the selection model to the handler interface that
        // HandlerAction expects.
        return new SelectionActionHandler() {
            @Override
            public boolean isEnabled(@NotNull ItemSelectionModel selection) {
                return condition.test(selection);
            }

            @Override
            public void perform(@NotNull ItemSelectionModel selection) {
                work.accept(selection);
            }
        };
    }

    @NotNull
    static LoggingInit action(@NotNull String name, @NotNull Runnable work) {
        // Wraps a plain Runnable as a named action, for items that need no selection check.
        return new LoggingInit(name) {
            @Override
            protected void execute() {
                work.run();
            }
        };
    }

    @NotNull
    private static List<String> selectedPaths(@NotNull RepositoryWindowViews views) {
        final List<String> paths = new ArrayList<>();
        for (Object file : views.getSelectionList()) {
            // Each selected entry is cast to Labelled. Its path's string is the file's path
            // relative to the repository.
            paths.add(((Labelled) file).getPath().getPath());
        }
        return paths;
    }

    private static void copy(@NotNull String text) {
        // Copies the text through the current display's clipboard.
        Dpi.copyToClipboard(text, org.eclipse.swt.widgets.Display.getCurrent());
    }

    /** "git commandName args..." as a job; returns git's output. */
    @NotNull
    private static GitJob command(@NotNull String commandName, @NotNull String... args) {
        // Runs "git commandName args" and returns git's output as the job's result.
        return (git, env) -> GitJob.output(git, commandName, args);
    }

    /** Opens the URL of the setting (a Defaults key) with the desktop's browser. */
    @NotNull
    private static LoggingInit openUrl(@NotNull String setting, @NotNull String fallback) {
        return new LoggingInit(setting) {
            @Override
            protected void execute() {
                // The Defaults value is read each time the item is triggered, and the fallback is
                // used when the key is unset.
                DesktopIntegration.openUrl(Defaults.getString(setting, fallback));
            }
        };
    }

    /** A check item whose state is the boolean option of the preferences section; a change refreshes the views. */
    @NotNull
    static LoggingInit toggle(@NotNull ConfigNode section, @NotNull String option, boolean initial, @NotNull Runnable refreshViews) {
        // The stored value seeds the option. When nothing is stored, initial is used.
        final BooleanOption value = new BooleanOption(section.getBoolean(option, initial));
        // Every change to the option calls the refresh callback.
        value.addListener(changed -> refreshViews.run());
        return new BooleanOptionItem(option, section, option, value);
    }

    static void add(@NotNull BaseActionRegistry registry, @NotNull ItemSelectionModel selection, @NotNull ActionKey key,
                    @NotNull SelectionActionHandler handler) {
        // Wraps the handler, so it is checked and performed against the window's selection model.
        bind(registry, key, new HandlerAction(handler, selection));
    }

    /** Registers the action unless the registry binds the key already (a key joined to a registry key). */
    static void bind(@NotNull BaseActionRegistry registry, @NotNull ActionKey key, @NotNull LoggingInit action) {
        // A key that is already bound stays as it is. That keeps both the twins and the choice
        // items from replacing earlier registrations.
        if (!registry.getActions().containsKey(key)) {
            registry.register(key, action);
        }
    }

    @NotNull
    static GitJob addRemote(@NotNull String name, @NotNull String url) {
        return (git, env) -> {
            // The URL text is parsed by RemoteUrl.parse only when the job runs.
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
            // The rename runs through RemoteCommand in the job's git environment.
            remotes(env).renameRemote(name, newName, ProgressMonitor2.DEFAULT);
            return null;
        };
    }

    @NotNull
    static GitJob removeRemote(@NotNull String name) {
        return (git, env) -> {
            // The remote is removed through RemoteCommand, which the message says also removes its
            // remote branches.
            remotes(env).removeRemote(name, ProgressMonitor2.DEFAULT);
            return null;
        };
    }

    @NotNull
    static GitJob setRemoteUrl(@NotNull String name, @NotNull String url) {
        return (git, env) -> {
            // Replaces the remote's URL with the parsed new one.
            remotes(env).setRemoteUrl(name, RemoteUrl.parse(url), false, ProgressMonitor2.DEFAULT);
            return null;
        };
    }

    /** Returns git's list of the removed remote branches. */
    @NotNull
    static GitJob pruneRemote(@NotNull String name) {
        // Returns the output of "git remote prune <name>", which lists the branches it removed.
        return (git, env) -> GitJob.output(git, "remote", "prune", name);
    }

    @NotNull
    static GitJob addWorktree(@NotNull String path, @NotNull String branch, boolean existing) {
        return (git, env) -> {
            // An existing branch is checked out as "worktree add <path> <branch>". A new name runs
            // "worktree add -b <branch> <path>", which creates the branch at HEAD.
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
            // git refuses to remove a worktree that has uncommitted changes, and the job then
            // fails with git's message.
            GitJob.run(git, "worktree", "remove", path);
            return null;
        };
    }

    /** Returns git's list of the pruned worktree records. */
    @NotNull
    static GitJob pruneWorktrees() {
        // --verbose makes git list the records it prunes, and that list becomes the job's output.
        return (git, env) -> GitJob.output(git, "worktree", "prune", "--verbose");
    }

    /** Moves the current branch back by count commits; mode is soft, mixed or hard. */
    @NotNull
    static GitJob undoLastCommit(@NotNull String mode, int count) {
        return (git, env) -> {
            // For example, mode "soft" and count 1 run "reset --soft HEAD~1".
            GitJob.run(git, "reset", "--" + mode, "HEAD~" + count);
            return null;
        };
    }

    /** Rewrites the last commit with "git commit --amend" and the options. */
    @NotNull
    static GitJob amend(@NotNull List<String> options) {
        return (git, env) -> {
            // --amend comes first, followed by the caller's options. For example, [--only, -m,
            // msg] gives "commit --amend --only -m msg".
            final List<String> args = new ArrayList<>();
            args.add("--amend");
            args.addAll(options);
            // Each option is passed as a separate argument, so a message with spaces stays one
            // argument.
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
            // The stash is looked up before the drop, because the drop changes the stash list.
            final Graft stash = findStash(env, name);
            // Dropping the entry leaves the stash's commit in the object database, so "stash
            // store" can record it again below.
            env.getStashService().drop(stash.getCommitId(), ProgressMonitor2.DEFAULT);
            // The commit is stored again with the new message and becomes the newest stash.
            GitJob.run(git, "stash", "store", "-m", message, stash.getCommitId().getName());
            return null;
        };
    }

    @NotNull
    static GitJob dropStash(@NotNull String name) {
        return (git, env) -> {
            // The stash is found by its name and dropped by its commit id.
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
            // "ls-files -v" prints a tag letter followed by the path. The output is empty when the
            // path is not tracked.
            final String line = GitJob.output(git, "ls-files", "-v", "--", path);
            if (line.isEmpty()) {
                throw new GitException("'" + path + "' is not a tracked file.");
            }
            // For example, "h a.txt" is lower-case, so assume-unchanged is set. "S a.txt" means
            // skip-worktree is set. "H a.txt" means neither flag is set.
            final boolean set = skipWorktree ? line.startsWith("S") : Character.isLowerCase(line.charAt(0));
            final String flag = skipWorktree ? "skip-worktree" : "assume-unchanged";
            // The flag is cleared with "--no-" and set with "--". For "h a.txt" this runs
            // "update-index --no-assume-unchanged -- a.txt".
            GitJob.run(git, "update-index", (set ? "--no-" : "--") + flag, "--", path);
            return null;
        };
    }

    /** Toggles the flag of each of the files in turn, once (a file listed twice, staged and changed, too). */
    @NotNull
    static GitJob toggleFlags(@NotNull List<String> paths, boolean skipWorktree) {
        return (git, env) -> {
            // Duplicates are removed while the order is kept. A path listed twice would otherwise
            // be toggled twice and end up unchanged.
            for (String path : new java.util.LinkedHashSet<>(paths)) {
                // The per-file jobs run one after the other in this same job. The first failing
                // file stops the rest.
                toggleFlag(path, skipWorktree).run(git, env);
            }
            return null;
        };
    }

    /** Writes the commit as a mail patch (git format-patch) to the file. */
    @NotNull
    static GitJob createPatch(@NotNull String revision, @NotNull Path file) {
        return (git, env) -> {
            // -1 limits the patch to the single commit, and --stdout returns it as output instead
            // of writing files.
            final String patch = GitJob.output(git, "format-patch", "-1", "--stdout", revision);
            try {
                // An existing file is replaced, and a newline is appended after git's output.
                Files.writeString(file, patch + "\n", StandardCharsets.UTF_8);
            } catch (IOException e) {
                // A failed write fails the job with a message that names the file.
                throw new GitException("Could not write " + file + ": " + e.getMessage());
            }
            return null;
        };
    }

    /** Moves the branch (not checked out) to the commit. */
    @NotNull
    static GitJob resetBranch(@NotNull String branch, @NotNull String revision) {
        return (git, env) -> {
            // --force moves a branch that already exists. git refuses to do this for the branch
            // currently checked out.
            GitJob.run(git, "branch", "--force", branch, revision);
            return null;
        };
    }

    @NotNull
    static GitJob changeTrackedBranch(@NotNull String upstream) {
        return (git, env) -> {
            // With no branch name, the upstream is set for the branch currently checked out.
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
            // The upstream is resolved to a commit id before any checkout, so a relative name such
            // as "HEAD~1" refers to the original HEAD.
            final CommitId upstreamId = upstream == null ? null : CommitIdConverter.parse(GitJob.output(git, "rev-parse", upstream + "^{commit}"));
            if (branch != null) {
                // git rebase leaves HEAD detached when given the branch as a full ref name
                GitJob.run(git, "checkout", branch);
            }
            // onto is turned into a local branch ref, or into a remote-tracking ref when no local
            // branch has that name.
            env.getRebaseService().rebase(null, upstreamId, toRef(git, onto), false,
                    ProgressMonitor2.DEFAULT, false, ProgressDialog.HIDDEN);
            // A repository still in the REBASING state means the rebase stopped. The job then
            // returns advice instead of null.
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
            // The upstream text is passed as given, such as "HEAD~2" or "<id>^".
            env.getRebaseService().rebaseInteractive(RefName.of(upstream), autosquash, null, ProgressMonitor2.DEFAULT, ProgressDialog.HIDDEN);
            // A rebase that stops part of the way leaves the repository in REBASING, and the job
            // returns a hint in that case.
            return getState(env.getGitEnvironment()) == RepositoryState2.REBASING
                    ? "The rebase stopped. Resolve and stage the conflicting files, then continue, skip or abort." : null;
        };
    }

    @NotNull
    private static RemoteCommand remotes(@NotNull ClientEnvironment env) {
        // A new RemoteCommand is created for each job, built on the job's git environment and
        // executor.
        return new RemoteCommand(env.getGitEnvironment(), env.getExecutor());
    }

    @NotNull
    private static RefName toRef(@NotNull RepoContext git, @NotNull String name) {
        // If refs/heads/<name> exists, the name is treated as a local branch. Otherwise it is
        // treated as remote-tracking: "main" becomes branch main, and "origin/main" becomes
        // refs/remotes/origin/main.
        return GitJob.output(git, "for-each-ref", "--format=%(refname)", HEADS + name).isEmpty() ? RefName.of("refs/remotes/" + name)
                : RefName.branch(name);
    }

    @NotNull
    private static Graft findStash(@NotNull ClientEnvironment env, @NotNull String name) throws GitException {
        // Returns the first stash whose display name equals the name that was picked.
        for (Graft stash : env.getStashService().list()) {
            if (stash.getName().equals(name)) {
                return stash;
            }
        }
        // A stash that has disappeared since it was picked makes the job fail with this message.
        throw new GitException("There is no stash " + name + ".");
    }

    /** The local and remote branches except the current one. */
    @NotNull
    private static List<String> others(@NotNull GitEnvironment root) {
        // Includes the remote branches, because a rebase target can be remote.
        final List<String> names = RepositoryJobHandler.listBranches(root, true);
        // When no branch is checked out, nothing in the list matches, and the list stays whole.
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
        // With no admin directory found, the result is an empty list.
        final Path gitDir = RepoConfig.findAdminDir(root.getPath());
        final Path records = gitDir == null ? null : gitDir.resolve("worktrees");
        if (records == null || !Files.isDirectory(records)) {
            return paths;
        }
        try (Stream<Path> entries = Files.list(records)) {
            for (Path entry : (Iterable<Path>) entries::iterator) {
                final Path gitFile = entry.resolve("gitdir");
                if (Files.isRegularFile(gitFile)) {
                    // Each record's gitdir file holds the path of the worktree's ".git" file. The
                    // worktree directory is that file's parent.
                    final Path dotGit = Path.of(Files.readString(gitFile).trim());
                    paths.add(dotGit.getParent().toString());
                }
            }
        } catch (IOException e) {
            // A read error returns the paths collected so far, without sorting them.
            return paths;
        }
        // The paths are sorted in natural order, so the pick dialog lists them alphabetically.
        paths.sort(null);
        return paths;
    }

    /** The full message of the commit in the repository, or its author as "Name <email>"; empty when it cannot be read. */
    @NotNull
    private static String commitMessage(@NotNull GitEnvironment root, @NotNull String revision, boolean author) {
        try {
            // An unknown revision yields null, and an empty string is returned.
            final RevCommit commit = CommitFilesJob.readCommit(root, revision);
            if (commit == null) {
                return "";
            }
            // The author is returned as "Name <email>". The message is stripped of leading and
            // trailing whitespace.
            return author ? commit.getAuthorIdent().getName() + " <" + commit.getAuthorIdent().getEmailAddress() + ">"
                    : commit.getFullMessage().strip();
        } catch (IOException | IllegalArgumentException e) {
            // An unreadable or invalid revision also gives an empty string, so callers can use the
            // result as a dialog's initial text.
            return "";
        }
    }

    /** The last commit's message, or its author as "Name <email>"; empty when there is none. */
    @NotNull
    private static String lastCommit(@NotNull GitEnvironment root, boolean author) {
        // Reads HEAD, so the result describes the commit currently checked out.
        return commitMessage(root, Constants.HEAD, author);
    }
}
