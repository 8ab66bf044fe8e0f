package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Adds, renames, re-points and removes remotes of a repository made with git.
 */
class RemoteCommandTest {
    @TempDir
    Path tmp;

    private RemoteCommand command;

    /** Runs the git program found on the PATH. */
    private static final GitContext GIT = (name, dir, env, out, err, in, inherit, password, filter, observer, args) -> {
        final List<String> line = new ArrayList<>(List.of("git", name));
        line.addAll(List.of(args));
        try {
            final Process process = new ProcessBuilder(line).directory(dir.toFile()).start();
            process.getInputStream().transferTo(out);
            process.getErrorStream().transferTo(err);
            return process.waitFor();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    };

    private static String git(Path dir, String... args) throws Exception {
        final List<String> line = new ArrayList<>(List.of("git"));
        line.addAll(List.of(args));
        final Process process = new ProcessBuilder(line).directory(dir.toFile()).redirectErrorStream(true).start();
        final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        assertEquals(0, process.waitFor(), output);
        return output;
    }

    @BeforeEach
    void setUp() throws Exception {
        git(tmp, "init", "-q");
        final GitEnvironment root = new GitEnvironment() {
            @Override
            public Path getPath() {
                return tmp;
            }

            @Override
            public Path resolvePath(RepoPath path) {
                return tmp.resolve(path.getPath());
            }

            @Override
            public RepoPath toRef(Path path) {
                return RepoPath.of(tmp.relativize(path).toString());
            }
        };
        command = new RemoteCommand(root, GIT);
    }

    @Test
    void addRenameSetUrlAndRemove() throws Exception {
        command.addRemote("origin", RemoteUrl.parse("https://example.invalid/a.git"), ProgressMonitor2.NONE);
        assertEquals("https://example.invalid/a.git", git(tmp, "remote", "get-url", "origin"));

        command.renameRemote("origin", "upstream", ProgressMonitor2.NONE);
        command.setRemoteUrl("upstream", RemoteUrl.parse("https://example.invalid/push.git"), true, ProgressMonitor2.NONE);
        assertEquals("upstream", git(tmp, "remote"));
        assertEquals("https://example.invalid/a.git", git(tmp, "remote", "get-url", "upstream"));
        assertEquals("https://example.invalid/push.git", git(tmp, "remote", "get-url", "--push", "upstream"));

        command.removeRemote("upstream", ProgressMonitor2.NONE);
        assertEquals("", git(tmp, "remote"));
    }

    @Test
    void addingAnExistingRemoteFails() {
        command.addRemote("origin", RemoteUrl.parse("https://example.invalid/a.git"), ProgressMonitor2.NONE);
        final GitException e = assertThrows(GitException.class,
                () -> command.addRemote("origin", RemoteUrl.parse("https://example.invalid/b.git"), ProgressMonitor2.NONE));
        assertEquals(true, e.getDetails().contains("already exists"), e.getDetails());
    }
}
