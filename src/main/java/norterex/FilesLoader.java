/*
 * Lists, for one commit, the files it changed against a chosen parent and against each other
 * parent, with the line edits of every change, and hands both lists to a listener. run opens the
 * repository at the resolver's root, picks that parent and calls listChanges once for it and once
 * for each remaining parent; listChanges gets each file's edits from mapLines. onStart and
 * onProgress are called on the calling thread and onFinished on the UI thread, with the disposed
 * flag checked before starting and again before delivering.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.jgit.diff.DiffAlgorithm;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.diff.RawTextComparator;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.treewalk.EmptyTreeIterator;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lists the files a commit changed (against its first parent, or the given parent), renames
 * detected, each with the line edits of its change; the other parents' changes as well. The
 * result goes to the listener on the UI thread unless the view is gone by then.
 */
public final class FilesLoader {
    private final ClientRequest request;
    private final CommitId commitId;
    /**
     * Null means comparing against the commit's first parent, or against an empty tree for a root
     * commit.
     */
    @Nullable private final CommitId parentId;
    private final ContentContext contentContext;
    private final PathResolver pathResolver;
    private final FilesListener listener;
    /**
     * Read only for its disposed flag, which stops a run before it starts and drops its result
     * when the view closes first.
     */
    private final LogViewOptions disposable;

    public FilesLoader(@NotNull ClientRequest request, @NotNull CommitId commitId, @Nullable CommitId parentId, @NotNull ContentContext contentContext,
                       @NotNull PathResolver pathResolver, @NotNull FilesListener listener, @NotNull LogViewOptions disposable, @NotNull UiContext uiContext) {
        this.request = request;
        this.commitId = commitId;
        this.parentId = parentId;
        this.contentContext = contentContext;
        this.pathResolver = pathResolver;
        this.listener = listener;
        this.disposable = disposable;
    }

    @NotNull
    public String getName() {
        return "Loading the files of " + commitId + " in " + request;
    }

    /**
     * Runs the whole load synchronously; an IOException becomes a GitException after onStart has
     * been called, and onFinished is then never called.
     */
    public void run(@NotNull CommitFilter filter) {
        if (disposable.isDisposed()) {
            return;
        }
        listener.onStart();
        final List<CommitFile> files;
        final List<CommitFile> parentFiles = new ArrayList<>();
        try (Repository repository = openRepository(pathResolver);
             RevWalk walk = new RevWalk(repository)) {
            final RevCommit commit = walk.parseCommit(CommitIdConverter.toObjectId(commitId));
            // Example: for a merge with parents P0 and P1 and no parentId, files holds the changes
            // against P0 and the loop below puts those against P1 into parentFiles; a root commit
            // gets null, so every file shows as an addition.
            final ObjectId firstParent = parentId != null ? CommitIdConverter.toObjectId(parentId)
                    : commit.getParentCount() > 0 ? commit.getParent(0) : null;
            files = listChanges(repository, walk, commit, firstParent);
            // Progress is reported once, after the main list and before the other parents are
            // scanned.
            listener.onProgress(1);
            for (RevCommit parent : commit.getParents()) {
                // Skips the parent already listed; when parentId names no parent of the commit,
                // the changes against every parent land in parentFiles.
                if (!parent.equals(firstParent)) {
                    parentFiles.addAll(listChanges(repository, walk, commit, parent));
                }
            }
        } catch (IOException e) {
            throw new GitException(e);
        }
        // Delivery waits for the UI thread, so the view may close in between, hence the second
        // disposed check.
        ApplicationThread.runOnUi(() -> {
            if (!disposable.isDisposed()) {
                listener.onFinished(files, parentFiles);
            }
        });
    }

    /** The repository the resolver's root belongs to. */
    @NotNull
    static Repository openRepository(@NotNull PathResolver pathResolver) throws IOException {
        // findGitDir searches from the root directory upward for the repository; the caller owns
        // the result and must close it, as run does with try-with-resources.
        return new FileRepositoryBuilder().findGitDir(pathResolver.getRoot().toFile()).build();
    }

    @NotNull
    private List<CommitFile> listChanges(@NotNull Repository repository, @NotNull RevWalk walk, @NotNull RevCommit commit,
                                         @Nullable ObjectId parent) throws IOException {
        final List<CommitFile> result = new ArrayList<>();
        try (TreeWalk treeWalk = new TreeWalk(repository)) {
            // Recursive, so the entries are files inside subtrees rather than the subtrees
            // themselves.
            treeWalk.setRecursive(true);
            // Tree 0 is the old side and tree 1 the new one, the order DiffEntry.scan reads them
            // in.
            if (parent != null) {
                treeWalk.addTree(walk.parseCommit(parent).getTree());
            } else {
                treeWalk.addTree(new EmptyTreeIterator());
            }
            treeWalk.addTree(commit.getTree());
            for (DiffEntry entry : RenameDetector2.pairRenames(repository, DiffEntry.scan(treeWalk))) {
                // A modification or any change type other than ADD and DELETE becomes CHANGE.
                final boolean added = entry.getChangeType() == DiffEntry.ChangeType.ADD;
                final boolean removed = entry.getChangeType() == DiffEntry.ChangeType.DELETE;
                // before is null for an addition and for a root commit, after is null for a
                // removal.
                final CommitPath before = added || parent == null ? null
                        : new CommitPath(CommitIdConverter.toCommitId(parent), RepoPath.of(entry.getOldPath()));
                final CommitPath after = removed ? null : new CommitPath(commitId, RepoPath.of(entry.getNewPath()));
                // A removal is listed under its old path and every other change under its new
                // path.
                result.add(new CommitFile(RepoPath.of(removed ? entry.getOldPath() : entry.getNewPath()),
                        added ? ChangeKind.ADDITION : removed ? ChangeKind.REMOVAL : ChangeKind.CHANGE, before, after,
                        mapLines(repository, added ? null : entry.getOldId().toObjectId(), removed ? null : entry.getNewId().toObjectId())));
            }
        }
        return result;
    }

    /** The line edits between the two blobs (null for none), null when one of them is binary. */
    @Nullable
    private LineMapping mapLines(@NotNull Repository repository, @Nullable ObjectId oldBlob, @Nullable ObjectId newBlob) throws IOException {
        // A missing side reads as empty content, so an added file maps as one insert that covers
        // all its lines.
        final byte[] oldContent = oldBlob != null ? repository.open(oldBlob).getBytes() : new byte[0];
        final byte[] newContent = newBlob != null ? repository.open(newBlob).getBytes() : new byte[0];
        // RawText.isBinary looks for a NUL byte near the start of the content; if either side is
        // binary, the file gets no line mapping.
        if (RawText.isBinary(oldContent) || RawText.isBinary(newContent)) {
            return null;
        }
        // With ignoreWhitespace set, whitespace differences are ignored when lines are compared,
        // so a reindented line is not an edit.
        final RawTextComparator comparator = contentContext.diffConfig().ignoreWhitespace() ? RawTextComparator.WS_IGNORE_ALL : RawTextComparator.DEFAULT;
        final List<LineEdit> edits = new ArrayList<>();
        for (Edit edit : DiffAlgorithm.getAlgorithm(DiffAlgorithm.SupportedAlgorithm.HISTOGRAM)
                .diff(comparator, new RawText(oldContent), new RawText(newContent))) {
            // JGit edit ends are exclusive and LineEdit takes inclusive last lines; for example,
            // three lines inserted into an empty file, Edit(0,0,0,3), becomes "insert" 0..-1 on
            // the old side and 0..2 on the new.
            edits.add(new LineEdit(edit.getType().name().toLowerCase(Locale.ROOT), edit.getBeginA(), edit.getEndA() - 1, edit.getBeginB(), edit.getEndB() - 1));
        }
        return new LineMapping(edits);
    }
}
