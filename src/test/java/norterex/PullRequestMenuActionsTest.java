/*
 * Makes repository a with a bare clone as its origin and runs connect on a. It then clones the
 * bare repository as b and runs connect there, expecting b's review head to equal the remote's
 * refs/meta/norterex/reviews. A third repository c, which initialises its own database first, must
 * be refused with a GitException that names the remote.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Configure's rule for a remote: a repository without a review database takes over the remote's,
 * one with a database of its own is refused.
 */
class PullRequestMenuActionsTest {
    @TempDir
    Path dir;

    private static ReviewDatabase open(Path repo) {
        // Each call builds a new handle and ReviewDatabase over repo, so nothing is shared between
        // calls.
        return new ReviewDatabase(new RepoProviderAdapter(new RepositoryHandleFactory(repo).createHandle(repo)));
    }

    @Test
    void connectTakesOverTheRemoteDatabaseAndRefusesAnother() throws Exception {
        final JobTestRepo a = new JobTestRepo(dir.resolve("a"));
        final Path bare = dir.resolve("remote.git");
        // The bare clone is made before connect runs, so at first it holds a's history but no
        // review database.
        a.git("clone", "-q", "--bare", a.dir.toString(), bare.toString());
        a.git("remote", "add", "origin", bare.toString());
        PullRequestMenuActions.connect(open(a.dir), new RemoteName("origin"));

        final Path b = dir.resolve("b");
        a.git("clone", "-q", bare.toString(), b.toString());
        PullRequestMenuActions.connect(open(b), new RemoteName("origin"));
        // b must now point at the same commit that connect on a left on the remote.
        assertEquals(a.git("-C", bare.toString(), "rev-parse", "refs/meta/norterex/reviews"), open(b).getReviewData().head().getHex());

        final JobTestRepo c = new JobTestRepo(dir.resolve("c"));
        c.git("remote", "add", "origin", bare.toString());
        // Initialising c's own database before connecting gives the case connect has to refuse.
        open(c.dir).initialize("1", true);
        final GitException refused = assertThrows(GitException.class, () -> PullRequestMenuActions.connect(open(c.dir), new RemoteName("origin")));
        assertEquals("Remote 'origin' is already initialized.", refused.getMessage());
    }
}
