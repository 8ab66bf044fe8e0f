package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the git program through FileOps.
 */
class FileOpsTest {
    @TempDir
    Path tmp;

    /** Sets the variables and "-c" values it was given and records how the command ended. */
    private static final class RecordingEnvironment implements CommandEnvironment {
        final Map<String, String> variables = new HashMap<>();
        final Map<String, String> config = new HashMap<>();
        ProcessFailure outcome;

        @Override
        public void applyEnvironment(Map<String, String> values) {
            values.putAll(variables);
        }

        @Override
        public void collectConfig(Map<String, String> values) {
            values.putAll(config);
        }

        @Override
        public CommitFilter filter(CommitFilter filter) {
            return filter;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public void complete(ProcessFailure failure) {
            outcome = failure;
        }
    }

    private final RecordingEnvironment environment = new RecordingEnvironment();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();

    private static Path gitExecutable() {
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            Path git = Path.of(dir, "git");
            if (Files.isExecutable(git)) return git;
        }
        throw new IllegalStateException("git not found on PATH");
    }

    private int run(Path dir, String command, String... args) {
        out.reset();
        err.reset();
        FileOps git = new FileOps(gitExecutable(), Runnable::run, (wd, inherit, password) -> environment, CommandListener.INSTANCE);
        return git.execute(command, dir, out, err, new ByteArrayInputStream(new byte[0]), true, null, null, CommandObserver.NONE, args);
    }

    private String stdout() {
        return out.toString(StandardCharsets.UTF_8).trim();
    }

    @Test
    void runsGitWithTheEnvironmentAndConfigItSets() {
        environment.variables.put("GIT_AUTHOR_NAME", "Env Author");
        environment.variables.put("GIT_AUTHOR_EMAIL", "author@localhost");
        environment.config.put("user.name", "Config Name");

        assertEquals(0, run(tmp, "var", "GIT_EDITOR"));
        assertEquals("cat", stdout(), "FileOps makes git never wait for an editor");
        assertEquals(0, run(tmp, "var", "GIT_AUTHOR_IDENT"));
        assertTrue(stdout().startsWith("Env Author <author@localhost>"), stdout());
        assertEquals(0, run(tmp, "config", "--get", "user.name"));
        assertEquals("Config Name", stdout());
        assertEquals(ProcessFailure.success, environment.outcome);
    }

    @Test
    void reportsExitCodeAndDetectsAuthenticationFailure() throws Exception {
        assertEquals(0, run(tmp, "init", "-q"));
        assertEquals(128, run(tmp, "rev-parse", "--verify", "refs/heads/nosuch"));
        assertEquals(ProcessFailure.failure_other, environment.outcome);

        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"test\"");
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
        });
        server.start();
        try {
            environment.config.put("credential.helper", "");
            String url = "http://user:wrong@localhost:" + server.getAddress().getPort() + "/repo.git";
            assertNotEquals(0, run(tmp, "ls-remote", url));
            assertTrue(err.toString(StandardCharsets.UTF_8).toLowerCase().contains("authentication failed"), err.toString(StandardCharsets.UTF_8));
            assertEquals(ProcessFailure.failure_authentication, environment.outcome);
        }
        finally {
            server.stop(0);
        }
    }
}
