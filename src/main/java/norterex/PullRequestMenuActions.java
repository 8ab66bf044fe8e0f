/*
 * Registers four menu items on the selected repository, each an ItemHandler with an enabling test
 * and an action. The action asks for input in dialogs first and then submits a job that builds a
 * ReviewDatabase from the job's environment and calls one of the static helpers. Those helpers are
 * create, sync, connect (with attach) and dump, and each throws GitException to fail its job. Sync
 * and connect both call attach when the repository has no review data yet, and it takes over a
 * remote's database in place of making one.
 */
package norterex;

import static norterex.MainMenuActions.add;
import static norterex.RepositoryJobHandler.currentBranch;
import static norterex.RepositoryJobHandler.listBranches;
import static norterex.RepositoryJobHandler.listRemotes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import norterex.MainMenuActions.ItemHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Pull Requests menu of a repository window, on the pull requests kept in the repository's
 * review database ({@link ReviewDatabase}): Create Pull Request, Sync with the remotes, Configure
 * (connect the database to a remote, or dispose of it) and Dump Database, each a job on the
 * selected repository.
 */
final class PullRequestMenuActions {
    private static final String TITLE = "Create Pull Request";
    private static final String CONFIGURE = "Configure Pull Requests";
    /**
     * Offered in the Configure list after the remote names, and only when hasDatabase found a
     * database.
     */
    private static final String DISPOSE = "Dispose Database";

    private PullRequestMenuActions() {
    }

    static void register(@NotNull BaseActionRegistry registry, @NotNull ItemSelectionModel selection, @NotNull ActionContext context,
                         @NotNull ActionDialogs dialogs) {
        final UiContext ui = context.getUiContext();
        add(registry, selection, ConfigKeys.CREATE_PULL_REQUEST, new ItemHandler(context,
                root -> root.hasWorkTree() && RepositoryJobHandler.scannedBranch(root) != null, (handler, root) -> {
            final String source = currentBranch(root);
            // With no current branch the title stays null and the action ends without asking, the
            // same as a null answer from the dialog.
            final String title = source == null ? null : handler.ask(dialogs, TITLE, "Enter the title of the pull request from '" + source + "'.", "");
            if (title == null) {
                return;
            }
            final List<String> targets = listBranches(root, false);
            // The source branch is taken out of the choices so a pull request can never target its
            // own branch.
            targets.remove(source);
            // The branches are named here but resolved to commits only inside the job, by create.
            handler.pick(TITLE, "Select the branch to merge '" + source + "' into.", targets, target -> handler.submit(root, TITLE, (git, env) -> {
                create(new ReviewDatabase(env), source, target, title);
                return null;
            }));
        }));
        add(registry, selection, ConfigKeys.SYNC_PULL_REQUESTS, new ItemHandler(context, root -> !listRemotes(root).isEmpty(),
                (handler, root) -> handler.submit(root, "Sync Pull Requests", (git, env) -> {
                    // The remote list is used only when the repository has no review data, to find
                    // a database to take over.
                    sync(new ReviewDatabase(env), listRemotes(root));
                    return null;
                })));
        add(registry, selection, ConfigKeys.CONFIGURE_PULL_REQUESTS, new ItemHandler(context, root -> true, (handler, root) -> {
            final List<String> options = new ArrayList<>(listRemotes(root));
            // Computed once before the dialog and captured by the job, so the job's dispose check
            // matches what was offered.
            final boolean exists = hasDatabase(root);
            if (exists) {
                options.add(DISPOSE);
            }
            // No remote and no database leaves nothing to choose.
            if (options.isEmpty()) {
                dialogs.showMessage(CONFIGURE, "The repository has no remote to keep the pull requests on.", ui);
                return;
            }
            final int chosen = dialogs.choose(CONFIGURE, "Connect the review database to a remote, or dispose of it.", options, 0, ui);
            // A negative index ends the action without submitting a job.
            if (chosen < 0) {
                return;
            }
            final String option = options.get(chosen);
            handler.submit(root, CONFIGURE, (git, env) -> {
                final ReviewDatabase database = new ReviewDatabase(env);
                // Dispose is taken only when it was offered; any other option is treated as a
                // remote name.
                if (option.equals(DISPOSE) && exists) {
                    database.pruneRemoteRefs();
                } else {
                    connect(database, new RemoteName(option));
                }
                return null;
            });
        }));
        // Enabled only when hasDatabase finds the database; the job's result is the text dump
        // returns.
        add(registry, selection, ConfigKeys.DUMP_PULL_REQUEST_DATABASE, new ItemHandler(context, PullRequestMenuActions::hasDatabase,
                (handler, root) -> handler.submit(root, "Dump Database", (git, env) -> dump(new ReviewDatabase(env)))));
    }

    private static boolean hasDatabase(@NotNull RepoRoot root) {
        // The database counts as present when the refs listed under this prefix include the name
        // reviews.
        return RepositoryJobHandler.listRefs(root, "refs/meta/norterex/").contains("reviews");
    }

    /**
     * Stores a pull request from the source branch at its head into the target branch, by the
     * repository's default identity.
     */
    static @NotNull ReviewEntry create(@NotNull ReviewDatabase database, @NotNull String source, @NotNull String target,
                                       @NotNull String title) throws GitException {
        // Short branch names get the refs/heads/ prefix: source feature becomes
        // refs/heads/feature.
        final RepoConfig repo = database.getRepoProvider().getLocalRepo();
        final RefName sourceRef = RefName.of("refs/heads/" + source);
        final RefName targetRef = RefName.of("refs/heads/" + target);
        // Both branches are resolved before anything is written, so a missing branch fails the job
        // with no entry added.
        final CommitId sourceCommit = resolve(repo, sourceRef);
        final Map<String, String> attributes = ReviewComment.attributes(repo.getDefaultIdentity(), null, null);
        // Besides the author identity, the entry records the target ref and the target's commit at
        // creation time.
        attributes.put(PullRequest.TARGET, targetRef.getName());
        attributes.put(PullRequest.TARGET_COMMIT, resolve(repo, targetRef).getHex());
        // The entry is anchored at the source ref and its current commit, with the title as its
        // text.
        return database.addEntry(ReviewAnchor.ofRef(sourceRef, sourceCommit), null, title, attributes);
    }

    private static @NotNull CommitId resolve(@NotNull RepoConfig repo, @NotNull RefName ref) throws GitException {
        final CommitId id = repo.resolveRef(ref);
        // Names the short branch name, so refs/heads/main reports main.
        if (id == null) {
            throw new GitException("The branch '" + ref.getShortName() + "' does not exist.");
        }
        return id;
    }

    /**
     * Exchanges the database with each remote it is connected to: fetches, merges and pushes. A
     * repository without a database takes over the first remote's database.
     */
    static void sync(@NotNull ReviewDatabase database, @NotNull List<String> remotes) throws GitException {
        // With no local review data, sync only looks for a database to take over and does no merge
        // or push.
        final ReviewDatabase.ReviewState state = database.getReviewData();
        if (state == null) {
            for (String name : remotes) {
                // The first remote that attaches ends the sync; a remote whose fetch fails is
                // skipped.
                if (attach(database, new RemoteName(name))) {
                    return;
                }
            }
            throw new GitException("No review database found.", "Neither the repository nor its remotes have a review database. "
                    + "Use Pull Requests > Configure to create one on a remote.");
        }
        // Sync uses the remotes the database is connected to, not the repository's remote list
        // passed in.
        if (state.remotes().isEmpty()) {
            throw new GitException("The review database is not connected to a remote.", "Use Pull Requests > Configure to connect it.");
        }
        for (RemoteName remote : state.remotes()) {
            // Fetch, merge, then push: the merge needs the fetched refs, and the push sends the
            // merged result. A GitException stops the remotes still left.
            ReviewDatabase.fetchRemoteReviewsFor(remote, database.getRepoProvider(), ProgressMonitor2.NONE);
            database.mergeRemoteReviews(remote);
            database.pushToRemote(remote, false, null, ProgressMonitor2.NONE);
        }
    }

    /**
     * Connects the database to the remote: takes over the remote's database when there is none
     * here, else creates the database (here if needed) on the remote.
     */
    static void connect(@NotNull ReviewDatabase database, @NotNull RemoteName remote) throws GitException {
        // attach is tried only when there is no local review data; if it fails, the code falls
        // through and makes a database.
        if (database.getReviewData() == null && attach(database, remote)) {
            return;
        }
        // initialize runs whether or not a database already exists, with the application's build
        // number as a string.
        database.initialize(String.valueOf(AppEnv.getInstance().getBuild()), true);
        database.pushToRemote(remote, true, null, ProgressMonitor2.NONE);
    }

    /** Fetches the remote's database and takes it over; false when the remote has none. */
    private static boolean attach(@NotNull ReviewDatabase database, @NotNull RemoteName remote) throws GitException {
        final RepoConfig repo = database.getRepoProvider().getLocalRepo();
        // A failed fetch means the remote has no database, so the method returns false instead of
        // throwing.
        try {
            ReviewDatabase.fetchRemoteReviewsFor(remote, database.getRepoProvider(), ProgressMonitor2.NONE);
        } catch (GitException x) {
            return false;
        }
        final RemoteConfigId id = RemoteTracking.findRemoteId(remote, repo);
        // The fetch alone is not proof; the remote's tracking ref for reviews must also resolve.
        if (id == null || repo.resolveRef(ReviewDatabase.remoteReviewsRef(id)) == null) {
            return false;
        }
        database.attachRemote(remote);
        return true;
    }

    /** The database's head, its remotes and its entries, one a line. */
    static @NotNull String dump(@NotNull ReviewDatabase database) throws GitException {
        final ReviewDatabase.ReviewState state = database.requireReviewSystem();
        // The header holds the head commit and the remotes, and a blank line then separates it
        // from the entries.
        final StringBuilder text = new StringBuilder("Head: " + state.head().getHex() + "\nRemotes: " + state.remotes() + "\n");
        for (ReviewEntry entry : database.collectLocalEntries(null, null, null, null, null)) {
            final ReviewAnchor anchor = entry.getAnchor();
            // Each entry line gives its ID, then ref, commit, reply target and path, each written
            // only when present and followed by a space, then attributes, a colon and the text.
            text.append('\n').append(entry.getId().getValue()).append(' ')
                    .append(anchor.getRef() != null ? anchor.getRef().getName() + " " : "")
                    .append(anchor.getCommitId() != null ? anchor.getCommitId().getHex() + " " : "")
                    .append(anchor.getReviewId() != null ? "reply to " + anchor.getReviewId().getValue() + " " : "")
                    .append(entry.getPath() != null ? entry.getPath().getPath() + " " : "")
                    .append(entry.getContent().getAttributes()).append(": ").append(entry.getContent().getText());
        }
        return text.toString();
    }
}
