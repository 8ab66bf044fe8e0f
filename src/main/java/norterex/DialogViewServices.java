package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;

/**
 * Feeds the commit list of a dialog ({@link EditorView}) with the recent commits of a repository,
 * newest first, from HEAD.
 */
public final class DialogViewServices {
    /** How many commits the list shows at most. */
    private static final int MAX_COMMITS = 200;

    private final EditorView view;
    private final Path repositoryPath;
    private final DisplayProxy display;

    DialogViewServices(@NotNull EditorView view, @NotNull Path repositoryPath, @NotNull DisplayProxy display) {
        this.view = view;
        this.repositoryPath = repositoryPath;
        this.display = display;
    }

    /** With true, the list is filled now and again each time the view is reloaded. */
    public void setLayoutEnabled(boolean enabled) {
        view.setSource(enabled ? () -> {
            final List<EditorView.Entry> commits = readCommits();
            display.run(() -> view.show(commits));
        } : null);
        view.reload();
    }

    @NotNull
    private List<EditorView.Entry> readCommits() {
        final List<EditorView.Entry> commits = new ArrayList<>();
        try (Repository repository = new FileRepositoryBuilder().findGitDir(repositoryPath.toFile()).build();
             RevWalk walk = new RevWalk(repository)) {
            final ObjectId head = repository.resolve("HEAD");
            if (head == null) {
                return commits;
            }
            walk.markStart(walk.parseCommit(head));
            for (RevCommit commit : walk) {
                commits.add(EditorView.Entry.of(commit));
                if (commits.size() == MAX_COMMITS) {
                    break;
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the commits of " + repositoryPath, e);
        }
        return commits;
    }
}
