package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the commit dialog of a repository's changeset over a window ({@link CommitDialogAction})
 * and runs its commits in the window's job runner; holds what the dialog shows besides the
 * changeset: the message drafts and history, the branches and tags at HEAD, the fields and
 * options the repository fills in, and the settings the dialog remembers its options in.
 */
final class CommitPresenter {
    /** Runs a job of the presenter; a failure is shown over the window. */
    @FunctionalInterface
    interface Dispatcher {
        void dispatch(@NotNull GitOperation job, @NotNull JobOptions options);
    }

    /** Where the presenter's jobs run and where its dialog keeps its options. */
    record Services(@NotNull Dispatcher dispatcher, @NotNull ConfigNode settings) {
    }

    /** The dialog's fields and options as the repository fills them in. */
    static final class FieldFactory {
        @NotNull
        private final GitEnvironment root;

        FieldFactory(@NotNull GitEnvironment root) {
            this.root = root;
        }

        /** The author of the repository's user.name and user.email config. */
        @NotNull
        CommitFieldSet create(@NotNull Changeset changeset) {
            try (Repository repository = open(changeset.root())) {
                final StoredConfig config = repository.getConfig();
                final String name = config.getString("user", null, "name");
                final String email = config.getString("user", null, "email");
                return new CommitFieldSet(name != null && email != null ? name + " <" + email + ">" : null);
            } catch (IOException e) {
                return new CommitFieldSet(null);
            }
        }

        /** Push is offered where the current branch has an upstream. */
        @NotNull
        CommitOptions options() {
            return new CommitOptions(RepositoryJobHandler.getUpstream(root) != null);
        }
    }

    @NotNull
    final Services services;
    @NotNull
    final FieldFactory factory;
    @NotNull
    final NotesStore messages;
    @NotNull
    final List<String> branches;
    @NotNull
    final List<String> tags;
    /** The window the dialog opens over. */
    @NotNull
    final UiContext focus;
    @NotNull
    private final ActionContext context;

    private CommitPresenter(@NotNull ActionContext context, @NotNull GitEnvironment root, @NotNull List<String> branches, @NotNull List<String> tags) {
        this.context = context;
        this.services = new Services((job, options) -> LocalChanges.run(context, job, options.getName()),
                context.getServiceLocator().getSettings().section("commit"));
        this.factory = new FieldFactory(root);
        this.messages = context.getServiceLocator().getStatusTracker();
        this.branches = branches;
        this.tags = tags;
        this.focus = context.getUiContext();
    }

    /**
     * Opens the commit dialog of root's changes over the window of context, offering the files,
     * or all changed and untracked files where none are given; a failure to read the repository
     * is shown instead.
     */
    static void open(@NotNull GitEnvironment root, @NotNull List<? extends Labelled> files, @NotNull ActionContext context) {
        final Changeset changeset;
        final List<String> branches = new ArrayList<>();
        final List<String> tags = new ArrayList<>();
        try (Repository repository = open(root)) {
            changeset = Changeset.load(root);
            for (Ref ref : repository.getRefDatabase().getRefs()) {
                final Ref peeled = repository.getRefDatabase().peel(ref);
                final ObjectId target = peeled.getPeeledObjectId() != null ? peeled.getPeeledObjectId() : peeled.getObjectId();
                if (changeset.commitId() != null && changeset.commitId().equals(target)) {
                    if (ref.getName().startsWith(Constants.R_HEADS)) {
                        branches.add(Repository.shortenRefName(ref.getName()));
                    } else if (ref.getName().startsWith(Constants.R_TAGS)) {
                        tags.add(Repository.shortenRefName(ref.getName()));
                    }
                }
            }
        } catch (IOException e) {
            ExceptionHandler.handle(e, false, context.getUiContext());
            return;
        }
        final List<Labelled> offered = new ArrayList<>(files);
        if (offered.isEmpty()) {
            for (RepoPath path : changeset.files()) {
                offered.add(new GitLocation(root, path));
            }
        }
        final CommitPresenter presenter = new CommitPresenter(context, root, branches, tags);
        new FileSelectionHandler(presenter, context, new GitLocation(root, RepoPath.ROOT), changeset).perform(offered);
    }

    /** The commit to make of the changeset: on its current branch and HEAD, message and author still open. */
    @NotNull
    CommitData commitData(@NotNull Changeset changeset) {
        final List<CommitId> parents = new ArrayList<>();
        if (changeset.commitId() != null) {
            final byte[] bytes = new byte[CommitId.LENGTH];
            changeset.commitId().copyRawTo(bytes, 0);
            parents.add(new CommitId(bytes));
        }
        return new PendingCommit(changeset.root(), messages, RepositoryJobHandler.currentBranch(changeset.root()), parents, null);
    }

    /** Opens the commit dialog for the files of the changeset, checked at first when staged. */
    void commitFiles(@NotNull FileSelection files, @NotNull Changeset changeset, boolean staged) {
        new CommitDialogAction(this, changeset, files, staged).perform(context);
    }

    @NotNull
    private static Repository open(@NotNull GitEnvironment root) throws IOException {
        return new FileRepositoryBuilder().findGitDir(root.getPath().toFile()).build();
    }
}
