/*
 * Reads one file at the commit before and after a change and turns the two into compare content
 * for a listener. run opens the repository through the path resolver and uses one RevWalk to parse
 * each side's commit and read that side's lines from the commit's tree. When a line mapping is
 * given, it also computes inline changes from the mapping's edits and wraps them in an
 * OriginStatus. The listener is checked for disposal before any repository work and again on the
 * UI thread before delivery. An IOException is rethrown as a GitException.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads a file of a commit before and after the commit and makes the compare content of the two:
 * their lines, the line edits between them with the changes inside lines, and their commits.
 */
public final class CompareLoader implements Task {
    private final CommitFile file;
    @Nullable private final CommitPath beforePath;
    @Nullable private final CommitPath afterPath;
    @Nullable private final LineMapping mapping;
    private final ClientRequest request;
    private final Charset charset;
    private final PathResolver pathResolver;
    private final ContentContext contentContext;
    private final CompareListener listener;

    public CompareLoader(@NotNull CommitFile file, @Nullable CommitPath beforePath, @Nullable CommitPath afterPath, @Nullable LineMapping mapping,
                         @NotNull ClientRequest request, @NotNull Charset charset, @NotNull PathResolver pathResolver,
                         @NotNull ContentContext contentContext, @NotNull CompareListener listener, @NotNull UiContext uiContext) {
        this.file = file;
        this.beforePath = beforePath;
        this.afterPath = afterPath;
        this.mapping = mapping;
        this.request = request;
        this.charset = charset;
        this.pathResolver = pathResolver;
        this.contentContext = contentContext;
        this.listener = listener;
    }

    @NotNull
    @Override
    public String getName() {
        return "Comparing " + file.describe() + " in " + request;
    }

    @Override
    public void run(@NotNull CommitFilter filter) {
        // Skips all repository work when the view has already been disposed.
        if (listener.isDisposed()) {
            return;
        }
        final CompareContent content;
        try (Repository repository = FilesLoader.openRepository(pathResolver);
             RevWalk walk = new RevWalk(repository)) {
            final BlameCommit before = beforePath != null ? readCommit(walk, beforePath) : null;
            final BlameCommit after = afterPath != null ? readCommit(walk, afterPath) : null;
            // A null path gives a null side, which CompareContent treats as a side that does not
            // exist. A path that is missing from its commit's tree gives an empty list instead.
            final List<String> beforeLines = beforePath != null ? readLines(repository, walk, beforePath) : null;
            final List<String> afterLines = afterPath != null ? readLines(repository, walk, afterPath) : null;
            OriginStatus status = null;
            if (mapping != null) {
                // Missing sides count as empty here, so the diff engine always gets two lists.
                final List<String> oldLines = beforeLines != null ? beforeLines : List.of();
                final List<String> newLines = afterLines != null ? afterLines : List.of();
                final InlineChanges changes = InlineDiffEngine.compute(oldLines, newLines, true, mapping.edits(), contentContext.diffConfig(), () -> {
                }).get();
                // When there is no before path, the after path is also passed as the origin path.
                status = new OriginStatus(mapping.edits(), afterPath, beforePath != null ? beforePath : Assertions.notNull(afterPath), changes);
            }
            content = new CompareContent(beforeLines, afterLines, status, before, after);
        } catch (IOException e) {
            throw new GitException(e);
        }
        // Delivery runs on the UI thread, and disposal is checked again there because the view may
        // close while the content is read.
        ApplicationThread.runOnUi(() -> {
            if (!listener.isDisposed()) {
                listener.deliver(file, content);
            }
        });
    }

    @NotNull
    private static BlameCommit readCommit(@NotNull RevWalk walk, @NotNull CommitPath path) throws IOException {
        final RevCommit commit = walk.parseCommit(CommitIdConverter.toObjectId(path.getCommitId()));
        return new BlameCommit(path, CommitInfoFactory.create(commit, null));
    }

    @NotNull
    private List<String> readLines(@NotNull Repository repository, @NotNull RevWalk walk, @NotNull CommitPath path) throws IOException {
        final RevCommit commit = walk.parseCommit(CommitIdConverter.toObjectId(path.getCommitId()));
        try (TreeWalk treeWalk = TreeWalk.forPath(repository, path.getRepoPath().getPathString(), commit.getTree())) {
            // TreeWalk.forPath returns null when the path is absent from the tree, so the file
            // reads as having no lines.
            if (treeWalk == null) {
                return List.of();
            }
            final String text = new String(repository.open(treeWalk.getObjectId(0)).getBytes(), charset);
            // The pattern splits both LF and CRLF endings, and the -1 limit keeps trailing empty
            // strings. For example, "a\r\nb\n" splits to ["a", "b", ""].
            final List<String> lines = new ArrayList<>(Arrays.asList(text.split("\r?\n", -1)));
            // A final line ending ends the last line; it starts none.
            if (!lines.isEmpty() && lines.get(lines.size() - 1).isEmpty()) {
                // In that example the trailing "" is dropped, leaving ["a", "b"]. An empty file
                // splits to [""] and so becomes an empty list.
                lines.remove(lines.size() - 1);
            }
            return lines;
        }
    }
}
