package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.transport.URIish;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Remote menu's handlers push to, fetch from and pull from a bare repository that a second
 * clone also pushes to.
 */
class RemoteHandlersTest {
    @TempDir
    Path tmp;

    @Test
    void pushToFetchPullAndPush() throws Exception {
        final JobTestRepo repo = new JobTestRepo(tmp.resolve("repo"));
        final ActionContext context = new HandlerTestContext(repo);
        final Path bare = tmp.resolve("remote.git");
        git(tmp, "init", "-q", "--bare", "-b", "main", bare.toString());
        repo.git("remote", "add", "origin", bare.toString());

        PushToHandler.push(context, repo.root, "origin", "main", true, false).join();
        assertEquals(repo.git("rev-parse", "HEAD"), git(bare, "rev-parse", "main"));
        assertEquals("origin/main", repo.git("rev-parse", "--abbrev-ref", "@{upstream}"));

        final Path other = tmp.resolve("other");
        git(tmp, "clone", "-q", bare.toString(), other.toString());
        commit(other, "b.txt");
        git(other, "tag", "v1", "HEAD~1");
        git(other, "push", "-q", "origin", "main", "v1");

        FetchHandler.fetch(context, repo.root).join();
        assertEquals(git(other, "rev-parse", "HEAD"), repo.git("rev-parse", "origin/main"));
        repo.run(FetchTagsHandler.createJob(repo.root), "Fetch Tags");
        assertEquals("v1", repo.git("tag"));

        PullHandler.pull(context, repo.root, false, null, null).join();
        assertEquals(git(other, "rev-parse", "HEAD"), repo.git("rev-parse", "HEAD"), "fast-forwarded");

        commit(other, "c.txt");
        git(other, "push", "-q");
        repo.commitFile("d.txt", "d\n");
        PullHandler.pull(context, repo.root, true, "origin", "main").join();
        assertEquals("d.txt: d\nc.txt: c.txt\nb.txt: b.txt", repo.git("log", "-3", "--format=%s"), "rebased, no merge");

        PushHandler.push(context, repo.root, false).join();
        assertEquals(repo.git("rev-parse", "HEAD"), git(bare, "rev-parse", "main"));
    }

    /** pull.rebase spelled "no" (as git allows) keeps pulling by merge; "true" rebases. */
    @Test
    void pullRebaseNoMeansMerge() throws Exception {
        final JobTestRepo repo = new JobTestRepo(tmp.resolve("repo"));
        repo.git("config", "pull.rebase", "no");
        assertEquals(false, PullHandler.isRebaseConfigured(repo.root));
        repo.git("config", "pull.rebase", "true");
        assertEquals(true, PullHandler.isRebaseConfigured(repo.root));
    }

    @Test
    void gitSvnCloneFetchesAndPushesThroughTheSvnBridge() throws Exception {
        final Path svnRepository = tmp.resolve("svn");
        run(tmp, "svnadmin", "create", svnRepository.toString());
        final String url = svnRepository.toUri().toString();
        run(tmp, "svn", "mkdir", "-q", "-m", "trunk", url + "trunk");
        final Path clone = tmp.resolve("clone");
        git(tmp, "svn", "clone", "-q", url + "trunk", clone.toString());
        final JobTestRepo repo = new JobTestRepo(clone);
        final ActionContext context = new HandlerTestContext(repo);

        PushHandler.push(context, repo.root, false).join();
        assertEquals("a.txt", run(tmp, "svn", "ls", url + "trunk"), "dcommitted");

        final Path checkout = tmp.resolve("checkout");
        run(tmp, "svn", "checkout", "-q", url + "trunk", checkout.toString());
        Files.writeString(checkout.resolve("b.txt"), "b\n");
        run(checkout, "svn", "add", "-q", "b.txt");
        run(checkout, "svn", "commit", "-q", "-m", "b");
        FetchHandler.fetch(context, repo.root).join();
        assertEquals("b", repo.git("log", "-1", "--format=%s", "refs/remotes/git-svn"));
    }

    @Test
    void credentialsGoToGitsCredentialHelper() throws Exception {
        final JobTestRepo repo = new JobTestRepo(tmp.resolve("repo"));
        final Path store = tmp.resolve("credentials");
        repo.git("config", "credential.helper", "store --file=" + store);
        CredentialsAction.store(new HandlerTestContext(repo), repo.root, new URIish("https://example.invalid/repo.git"), "alice", "secret").join();
        assertEquals("https://alice:secret@example.invalid", Files.readString(store).trim());
    }

    private static String run(Path dir, String... line) throws Exception {
        final Process process = new ProcessBuilder(line).directory(dir.toFile()).redirectErrorStream(true).start();
        final String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        assertEquals(0, process.waitFor(), out);
        return out;
    }

    private static void commit(Path dir, String name) throws Exception {
        Files.writeString(dir.resolve(name), name + "\n");
        git(dir, "add", name);
        git(dir, "-c", "user.name=B", "-c", "user.email=b@localhost", "commit", "-q", "-m", name + ": " + name);
    }

    private static String git(Path dir, String... args) throws Exception {
        final List<String> line = new ArrayList<>(List.of("git"));
        line.addAll(List.of(args));
        final Process process = new ProcessBuilder(line).directory(dir.toFile()).redirectErrorStream(true).start();
        final String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        assertEquals(0, process.waitFor(), out);
        return out;
    }
}
