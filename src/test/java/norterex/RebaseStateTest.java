/*
 * Builds a repository with git in which main and side both change f.txt, and checks that
 * RebaseState is null before any rebase. It then runs a merge rebase of side onto main, which
 * stops on the conflict, and reads the state through a new handle. The head name must be side's
 * ref, origHead side's commit before the rebase, and onto main's commit. Each git call runs with a
 * fixed identity and no user or system configuration.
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
 * Reads the state of a rebase that stopped on a conflict, from a repository made with git.
 */
class RebaseStateTest {
    @TempDir
    Path tmp;

    /**
     * HOME set to the temp directory and GIT_CONFIG_NOSYSTEM keep user and system config out; the
     * fixed author and committer let commits succeed without config. GIT_EDITOR=true accepts any
     * editor prompt unchanged. The exit status is not checked, so the conflicting rebase below
     * returns normally.
     */
    private String git(Path dir, String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of("git"));
        command.addAll(List.of(args));
        ProcessBuilder pb = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true);
        pb.environment().put("HOME", tmp.toString());
        pb.environment().put("GIT_CONFIG_NOSYSTEM", "1");
        pb.environment().put("GIT_AUTHOR_NAME", "A");
        pb.environment().put("GIT_AUTHOR_EMAIL", "a@localhost");
        pb.environment().put("GIT_COMMITTER_NAME", "A");
        pb.environment().put("GIT_COMMITTER_EMAIL", "a@localhost");
        pb.environment().put("GIT_EDITOR", "true");
        Process p = pb.start();
        // Output is read before waitFor so that a full pipe cannot stall the process.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        p.waitFor();
        return out;
    }

    @Test
    void readsStoppedMergeRebase() throws Exception {
        Path dir = Files.createDirectories(tmp.resolve("repo"));
        git(dir, "init", "-q", "-b", "main");
        Files.writeString(dir.resolve("f.txt"), "base\n");
        git(dir, "add", "f.txt");
        git(dir, "commit", "-q", "-m", "base");
        git(dir, "checkout", "-q", "-b", "side");
        Files.writeString(dir.resolve("f.txt"), "side\n");
        git(dir, "commit", "-q", "-am", "side change");
        String sideHead = git(dir, "rev-parse", "HEAD");
        git(dir, "checkout", "-q", "main");
        Files.writeString(dir.resolve("f.txt"), "main\n");
        git(dir, "commit", "-q", "-am", "main");
        String mainHead = git(dir, "rev-parse", "HEAD");
        git(dir, "checkout", "-q", "side");

        RepoConfig repo = new RepositoryHandleFactory(dir).createHandle(dir);
        // No rebase has started yet, so there is no state to read.
        assertNull(RebaseState.fromRepository(repo));

        // Both branches changed the same line of f.txt, so replaying side's commit onto main stops
        // with a conflict.
        git(dir, "rebase", "--merge", "main");
        // A new handle reads the repository as the stopped rebase left it.
        RebaseState state = RebaseState.fromRepository(new RepositoryHandleFactory(dir).createHandle(dir));
        assertNotNull(state);
        assertEquals("refs/heads/side", state.getHeadName());
        // origHead is side's tip from before the rebase, and onto is main's tip, both captured
        // earlier with rev-parse.
        assertEquals(sideHead, state.getOrigHead().getName());
        assertEquals(mainHead, state.getOnto().getName());
    }
}
