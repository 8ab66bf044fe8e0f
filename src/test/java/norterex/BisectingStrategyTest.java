/*
 * Builds a four-commit repository with the git command and starts a bisect that marks the fourth
 * commit bad, the first good and the second skipped. It then checks that BisectingStrategy.prepare
 * sets each Commit's marker to match, while the untested third stays unmarked. MergeHeads.of is
 * null before the bisect starts and non-null once it runs. That value feeds BisectRefs together
 * with the refs read from the repository.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Marks the commits of a bisect made with the git command.
 */
class BisectingStrategyTest {
    @TempDir
    Path tmp;

    /**
     * HOME points into the temporary directory and GIT_CONFIG_NOSYSTEM is set, so no user or
     * system git configuration affects the run. The fixed author and committer identity lets
     * commit succeed without any configured user. Output and error are merged and trimmed; the
     * exit code is not checked.
     */
    private String git(Path dir, String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of("git"));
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
        p.waitFor();
        return out;
    }

    private CommitId commit(Path dir, String text) throws Exception {
        Files.writeString(dir.resolve("f.txt"), text);
        git(dir, "add", "f.txt");
        git(dir, "commit", "-q", "-m", text);
        // rev-parse HEAD prints the new commit's hash, which CommitIdConverter turns into a
        // CommitId.
        return CommitIdConverter.parse(git(dir, "rev-parse", "HEAD"));
    }

    private static Commit node(CommitId id) {
        return Commit.create(id, true, PushState.unknown, null, false, false);
    }

    @Test
    void marksBadGoodAndSkippedCommitsOfARunningBisect() throws Exception {
        Path dir = Files.createDirectories(tmp.resolve("repo"));
        git(dir, "init", "-q", "-b", "main");
        CommitId good = commit(dir, "1");
        CommitId skipped = commit(dir, "2");
        CommitId untested = commit(dir, "3");
        CommitId bad = commit(dir, "4");
        RepoConfig repo = new RepositoryHandleFactory(dir).createHandle(dir);
        assertNull(MergeHeads.of(repo));

        git(dir, "bisect", "start");
        git(dir, "bisect", "bad", bad.getName());
        git(dir, "bisect", "good", good.getName());
        git(dir, "bisect", "skip", skipped.getName());

        MergeHeads bisect = MergeHeads.of(repo);
        assertNotNull(bisect);
        BisectRefs refs = BisectRefs.create(bisect, null, RefDatabase.read(repo.getRepository()), repo);
        List<Commit> nodes = List.of(node(good), node(skipped), node(untested), node(bad));
        // prepare sets the markers on the Commit objects it is given, so the assertions read them
        // back from the same list.
        Pair2 action = new BisectingStrategy(refs).prepare(nodes);

        assertEquals(BisectRefs.Term.GOOD, nodes.get(0).getMarker());
        assertEquals(BisectRefs.Term.SKIP, nodes.get(1).getMarker());
        assertNull(nodes.get(2).getMarker());
        assertEquals(BisectRefs.Term.BAD, nodes.get(3).getMarker());
        assertEquals("bisecting", action.first());
    }
}
