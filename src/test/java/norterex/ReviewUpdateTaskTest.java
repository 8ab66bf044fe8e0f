package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Collection;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Add Review Comment's job on a repository made with git: the comment is kept in the review
 * database at the commit and file, with the line and the repository's default identity.
 */
class ReviewUpdateTaskTest {
    @TempDir
    Path tmp;

    @Test
    void addsTheCommentByTheDefaultIdentity() throws Exception {
        final JobTestRepo repo = new JobTestRepo(tmp.resolve("repo"));
        final CommitId head = CommitIdConverter.toCommitId(repo.git("rev-parse", "HEAD"));
        final RepositoryHandleFactory handles = new RepositoryHandleFactory(repo.dir);
        assertTrue(new ReviewDatabase(new RepoProviderAdapter(handles.createHandle(repo.dir))).initialize("1", true));

        repo.run(new ReviewUpdateTask(head, 1, RepoPath.of("a.txt"), "why?", repo.root, new UiContext() {
        }), "Add Comment");

        final Collection<ReviewEntry> entries = new ReviewDatabase(new RepoProviderAdapter(handles.createHandle(repo.dir)))
                .collectLocalEntries(null, null, null, null, null);
        assertEquals(1, entries.size());
        final ReviewEntry entry = entries.iterator().next();
        assertEquals(RepoPath.of("a.txt"), entry.getPath());
        assertEquals("why?", entry.getContent().getText());
        assertEquals("A", entry.getContent().getAttributes().get(ReviewComment.NAME));
        assertEquals("1", entry.getContent().getAttributes().get(ReviewComment.LINE));
    }
}
