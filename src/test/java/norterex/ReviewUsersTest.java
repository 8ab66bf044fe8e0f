/*
 * Sets up a repository with one empty commit and initializes its review database. It saves two
 * users and then one, and reads the users back from the repository handle instead of from the
 * database object. The text mentions ann by alias and by name and also mentions bob, yet one user
 * comes back, ann, with her email.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Saves the review users into the review database of a repository made with the git command,
 * reads them back and resolves @mentions by name and alias.
 */
class ReviewUsersTest {
    @TempDir
    Path tmp;

    /**
     * HOME is the repository itself and system config is off. A non-zero exit fails the test with
     * git's output; the output is not returned.
     */
    private void git(Path dir, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("git"));
        command.addAll(List.of(args));
        ProcessBuilder pb = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true);
        pb.environment().put("HOME", dir.toString());
        pb.environment().put("GIT_CONFIG_NOSYSTEM", "1");
        Process p = pb.start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor(), out);
    }

    @Test
    void savesUsersAndResolvesMentions() throws Exception {
        Path dir = Files.createDirectories(tmp.resolve("repo"));
        git(dir, "init", "-q", "-b", "main");
        // The identity is given with -c for this one command, since HOME holds no config.
        git(dir, "-c", "user.name=A", "-c", "user.email=a@localhost", "commit", "-q", "--allow-empty", "-m", "base");
        RepoConfig repo = new RepositoryHandleFactory(dir).createHandle(dir);
        ReviewDatabase db = new ReviewDatabase(new RepoProviderAdapter(repo));
        db.initialize("1", true);

        ReviewUser ann = new ReviewUser("ann", "ann@localhost", "Ann Smith", List.of("annie"));
        ReviewUser bob = new ReviewUser("bob", null, null, List.of());
        ReviewUsers.saveUsers(ReviewUsers.fromUsers(List.of(ann, bob)), db, ProgressDialog.NONE);
        // saving again with one user deletes the other
        ReviewUsers.saveUsers(ReviewUsers.fromUsers(List.of(ann)), db, ProgressDialog.NONE);

        // fromConfig reads from the RepoConfig handle, so the users must come back from the
        // repository itself.
        ReviewUsers users = ReviewUsers.fromConfig(repo);
        assertEquals(1, users.getUsers().size());
        List<?> mentioned = users.findMentionedUsers("ping @Annie and @bob, @ann.");
        assertEquals(1, mentioned.size());
        assertEquals("ann@localhost", ((ReviewUser) mentioned.get(0)).getEmail());
    }
}
