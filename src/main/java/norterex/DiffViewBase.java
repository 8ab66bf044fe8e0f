package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.diff.HistogramDiff;
import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.diff.RawTextComparator;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the views that write the diff of two versions of a file as text: a subclass makes the
 * view's text ({@link #createResult}) and writes the diff into it with {@link #showDiff}.
 */
abstract class DiffViewBase {
    private final DiffOptions diffOptions;
    private final Settings settings;
    private final RepositorySink favorites;
    private final String description;

    protected DiffViewBase(@NotNull DiffOptions diffOptions, @NotNull Settings settings, @NotNull RepositorySink favorites,
                           @NotNull String description) {
        this.diffOptions = diffOptions;
        this.settings = settings;
        this.favorites = favorites;
        this.description = description;
    }

    /**
     * Writes the view's text to the console; the result is the local object id, the branch and
     * the view state the text was made for. wsWarning: whitespace changes were left out.
     */
    protected abstract Pair createResult(MessageSink console, boolean wsWarning);

    /**
     * Writes the changed lines of the new file against the old one, hunk by hunk ("@@ -a,b +c,d @@",
     * removed lines with "-", added ones with "+"); a file is read at its commit, or from the
     * working tree when the commit is null. Without both files nothing is written.
     */
    protected void showDiff(@Nullable Labelled oldFile, @Nullable Labelled newFile, @Nullable CommitId newCommit,
                            @Nullable CommitId oldCommit, @NotNull MessageSink console) {
        if (oldFile == null || newFile == null) {
            return;
        }
        final RawText oldText;
        final RawText newText;
        try {
            oldText = new RawText(read(oldFile, oldCommit));
            newText = new RawText(read(newFile, newCommit));
        } catch (IOException e) {
            console.append(e.getMessage() != null ? e.getMessage() : e.toString());
            console.newLines(1);
            return;
        }
        for (Edit edit : new HistogramDiff().diff(RawTextComparator.DEFAULT, oldText, newText)) {
            console.append("@@ -" + (edit.getBeginA() + 1) + "," + edit.getLengthA() + " +" + (edit.getBeginB() + 1) + "," + edit.getLengthB() + " @@");
            console.newLines(1);
            for (int i = edit.getBeginA(); i < edit.getEndA(); i++) {
                console.append("-" + oldText.getString(i));
                console.newLines(1);
            }
            for (int i = edit.getBeginB(); i < edit.getEndB(); i++) {
                console.append("+" + newText.getString(i));
                console.newLines(1);
            }
        }
    }

    /** The file's bytes at the commit, or in the working tree when commit is null; empty where it does not exist. */
    private static byte @NotNull [] read(@NotNull Labelled file, @Nullable CommitId commit) throws IOException {
        if (commit == null) {
            final Path path = Labelled.toPath(file);
            return Files.isRegularFile(path) ? Files.readAllBytes(path) : new byte[0];
        }
        try (Repository repository = new FileRepositoryBuilder().findGitDir(file.getEnvironment().getPath().toFile()).build();
             RevWalk walk = new RevWalk(repository);
             TreeWalk tree = TreeWalk.forPath(repository, file.getPath().getPathString(), walk.parseCommit(ObjectId.fromString(commit.getName())).getTree())) {
            return tree != null ? repository.open(tree.getObjectId(0)).getBytes() : new byte[0];
        }
    }
}
