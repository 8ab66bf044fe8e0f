package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Commits what is staged in a repository with the message ("git commit", through
 * {@link CommitCommand}), after staging the given files, or amends the last commit; the message
 * then goes to the front of the repository's message history.
 */
final class CommitFilesJob extends GitOperation {
    private final List<RepoPath> files;
    private final String message;
    private final boolean amend;
    @Nullable
    private final NotesStore notes;
    private final boolean allowEmpty;

    /** files are staged first; empty commits what is staged. */
    CommitFilesJob(@NotNull GitEnvironment root, @NotNull List<? extends Labelled> files, @NotNull String message, boolean amend,
                   @Nullable NotesStore notes) {
        this(root, files, message, amend, notes, false);
    }

    /** allowEmpty: the commit is made even when nothing is staged. */
    CommitFilesJob(@NotNull GitEnvironment root, @NotNull List<? extends Labelled> files, @NotNull String message, boolean amend,
                   @Nullable NotesStore notes, boolean allowEmpty) {
        super(root);
        this.allowEmpty = allowEmpty;
        this.files = new ArrayList<>();
        for (Labelled file : files) {
            this.files.add(file.getPath());
        }
        this.message = message;
        this.amend = amend;
        this.notes = notes;
    }

    @Nullable
    @Override
    protected OperationResult execute(@NotNull Labelled target, @NotNull ClientEnvironment env, @NotNull OperationContext ctx,
                                      @NotNull PromptPolicy prompt, @NotNull ProgressDialog dialog, @NotNull CommitFilter filter) throws GitException {
        if (!files.isEmpty()) {
            env.getIndexOps().add(files, false, ctx.getProgressMonitor(), dialog);
        }
        env.getCommitter().commit(message, amend, false, false, allowEmpty, false, null, ctx.getProgressMonitor(), dialog);
        if (notes != null) {
            notes.setNote(getRoot(), message);
            notes.setNote(getRoot(), null);
        }
        prompt.notifyChanged(getRoot(), "commit", true);
        return null;
    }

    /**
     * Asks for the message with the commit dialog (the draft of notes at first) and commits the
     * files in the background; nothing happens when the user cancels.
     */
    static void commitWithDialog(@NotNull GitEnvironment root, @NotNull List<? extends Labelled> files, @Nullable NotesStore notes,
                                 @NotNull ActionContext context) {
        final String draft = notes != null ? NotesStore.textOf(root, notes) : "";
        final CommitMessageDialog dialog = new CommitMessageDialog(files.isEmpty() ? "Commit" : "Commit " + files.size() + " File(s)", draft,
                headMessage(root), context.getUiContext());
        if (dialog.open()) {
            LocalChanges.run(context, new CommitFilesJob(root, files, dialog.getMessage(), dialog.isAmend(), notes), "Commit");
        }
    }

    /** The message of HEAD, null when HEAD has no commit yet. */
    @Nullable
    static String headMessage(@NotNull GitEnvironment root) {
        try {
            final RevCommit head = readCommit(root, Constants.HEAD);
            return head != null ? head.getFullMessage().trim() : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** The commit the revision (e.g. HEAD) names in the repository, null when it names none (HEAD before the first commit). */
    @Nullable
    static RevCommit readCommit(@NotNull GitEnvironment root, @NotNull String revision) throws IOException {
        try (Repository repository = new FileRepositoryBuilder().findGitDir(root.getPath().toFile()).build();
             RevWalk walk = new RevWalk(repository)) {
            final ObjectId id = repository.resolve(revision);
            return id != null ? walk.parseCommit(id) : null;
        }
    }
}
