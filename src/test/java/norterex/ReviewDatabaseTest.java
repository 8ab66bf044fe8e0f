/*
 * Builds throwaway repositories with the git command and opens a ReviewDatabase on each through
 * RepositoryHandleFactory and RepoProviderAdapter. Entries are read with collectLocalEntries. The
 * first test takes one entry through add, reopen, update and delete, and inspects the refs under
 * refs/meta/norterex. The second pushes the review ref to a bare remote, clones that remote, and
 * reads the entry back after fetching and attaching origin.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Stores review entries in repositories made with the git command, and syncs them through a bare
 * remote.
 */
class ReviewDatabaseTest {
    @TempDir
    Path tmp;

    /**
     * HOME points to a temp dir and system config is off, so no config on the machine affects the
     * results. Fixed author and committer names make commits independent of the environment, and
     * protocol.file.allow=always lets clone and fetch use local paths. A non-zero exit fails the
     * test, with git's merged output as the message; otherwise the trimmed output is returned.
     */
    private String git(Path dir, String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of("git", "-c", "protocol.file.allow=always"));
        command.addAll(List.of(args));
        ProcessBuilder pb = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true);
        pb.environment().put("HOME", Files.createDirectories(tmp.resolve("home")).toString());
        pb.environment().put("GIT_CONFIG_NOSYSTEM", "1");
        pb.environment().put("GIT_AUTHOR_NAME", "A");
        pb.environment().put("GIT_AUTHOR_EMAIL", "a@localhost");
        pb.environment().put("GIT_COMMITTER_NAME", "A");
        pb.environment().put("GIT_COMMITTER_EMAIL", "a@localhost");
        Process p = pb.start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    /**
     * One commit of f.txt on branch main, so HEAD exists for entries to anchor on.
     */
    private Path newRepo(String name) throws Exception {
        Path dir = Files.createDirectories(tmp.resolve(name));
        git(dir, "init", "-q", "-b", "main");
        git(dir, "config", "user.name", "A");
        git(dir, "config", "user.email", "a@localhost");
        Files.writeString(dir.resolve("f.txt"), "base\n");
        git(dir, "add", "f.txt");
        git(dir, "commit", "-q", "-m", "base");
        return dir;
    }

    private static ReviewDatabase open(Path dir) {
        return new ReviewDatabase(new RepoProviderAdapter(new RepositoryHandleFactory(dir).createHandle(dir)));
    }

    /**
     * Passes null for all five filter arguments; the tests use the result as the full set of local
     * entries.
     */
    private static Collection<ReviewEntry> all(ReviewDatabase db) {
        return db.collectLocalEntries(null, null, null, null, null);
    }

    @Test
    void addsUpdatesAndDeletesEntries() throws Exception {
        Path dir = newRepo("a");
        CommitId head = CommitIdConverter.toCommitId(git(dir, "rev-parse", "HEAD"));
        ReviewDatabase db = open(dir);
        // Before initialize, adding an entry throws GitException.
        assertThrows(GitException.class, () -> db.addEntry(ReviewAnchor.ofCommit(head), null, "x", null));

        // The first initialize returns true; a second call with the same arguments returns false.
        assertTrue(db.initialize("1", true));
        assertFalse(db.initialize("1", true));
        ReviewEntry added = db.addEntry(ReviewAnchor.ofCommit(head), RepoPath.of("f.txt"), "Looks good\nreally", null);

        // The entry is read back through a fresh ReviewDatabase, so it has to come from the
        // repository and not from state held in db.
        ReviewEntry read = all(open(dir)).iterator().next();
        assertEquals(added, read);
        assertEquals("Looks good\nreally", read.getContent().getText());
        assertEquals(RepoPath.of("f.txt"), read.getPath());
        // The commented commit is kept reachable by a commit ref.
        assertTrue(git(dir, "for-each-ref", "--format=%(objectname)", "refs/meta/norterex/commits/")
                .contains(head.getHex()));

        // The edit yields a new entry that replaces the old one in the list. The new content's ids
        // include the id of the original content.
        ReviewEntry edited = db.updateEntry(read, null, null, "Fixed", null);
        Collection<ReviewEntry> afterEdit = all(db);
        assertEquals(Set.of(edited), Set.copyOf(afterEdit));
        assertTrue(edited.getContent().getIds().contains(ReviewContent.idOf(added.getContent())));

        // Deletes every entry left after the edit.
        db.deleteEntries(afterEdit, null);
        assertTrue(all(db).isEmpty());
        // With the prune marker, deleting the last entry of the commit deletes its commit ref.
        assertEquals("", git(dir, "for-each-ref", "refs/meta/norterex/commits/"));
    }

    @Test
    void pushesToRemoteAndAttachesClone() throws Exception {
        Path a = newRepo("a");
        Path bare = tmp.resolve("remote.git");
        git(tmp, "clone", "-q", "--bare", a.toString(), bare.toString());
        git(a, "remote", "add", "origin", bare.toString());
        git(a, "fetch", "-q", "origin");
        CommitId head = CommitIdConverter.toCommitId(git(a, "rev-parse", "HEAD"));

        ReviewDatabase db = open(a);
        db.initialize("1", false);
        db.addEntry(ReviewAnchor.ofCommit(head), null, "Please rename", null);
        // true means the push succeeded. Comparing tree ids checks that the bare remote holds the
        // same review content.
        assertTrue(db.pushToRemote(new RemoteName("origin"), true, null, ProgressMonitor2.NONE));
        assertEquals(git(a, "rev-parse", "refs/meta/norterex/reviews^{tree}"),
                git(bare, "rev-parse", "refs/meta/norterex/reviews^{tree}"));

        Path b = tmp.resolve("b");
        git(tmp, "clone", "-q", bare.toString(), b.toString());
        ReviewDatabase clone = open(b);
        // fetchRemoteReviewsFor is static and works on the clone's provider. After it and
        // attachRemote, collectLocalEntries on the clone lists the pushed entry.
        ReviewDatabase.fetchRemoteReviewsFor(new RemoteName("origin"), clone.getRepoProvider(), ProgressMonitor2.NONE);
        clone.attachRemote(new RemoteName("origin"));
        Collection<ReviewEntry> entries = all(clone);
        assertEquals(1, entries.size());
        assertEquals("Please rename", entries.iterator().next().getContent().getText());
    }
}
