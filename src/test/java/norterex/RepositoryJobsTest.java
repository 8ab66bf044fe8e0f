/*
 * Tests of the repository window's commands that run real git and svn commands in a fresh
 * temporary directory and then check the result with git itself. The run helper starts each
 * command with HOME and the commit identity pinned, so no user-level config affects the outcome,
 * and it fails the test on any nonzero exit. Most tests call a command's static entry point
 * directly; the opener test instead points the desktop opener at a shell script through a system
 * property and reads the script's log.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The work of the repository window's Repository, View and Tools commands, on repositories made
 * with git and svnadmin in a temporary directory.
 */
class RepositoryJobsTest {
    /**
     * JUnit supplies a new empty directory for each test; run also uses it as HOME, so every git
     * command sees an empty global config.
     */
    @TempDir
    Path dir;

    /**
     * Shared by the clone and search tests; it is built with the git executable found on PATH.
     */
    private final FileOps executor = new FileOps(GitSettings.findOnPath("git"), Runnable::run, DefaultCommandEnvironment.INSTANCE, CommandListener.INSTANCE);

    /**
     * Runs a command in the given directory and returns its output trimmed, so one-line answers
     * such as a commit subject compare without the trailing newline.
     */
    private String run(Path directory, String... command) throws Exception {
        final ProcessBuilder builder = new ProcessBuilder(command).directory(directory.toFile()).redirectErrorStream(true);
        // With HOME inside the test directory, git reads no global config from the machine running
        // the tests.
        builder.environment().put("HOME", dir.toString());
        // Author and committer are set so that commits succeed even when no user.name or
        // user.email is configured anywhere.
        builder.environment().put("GIT_AUTHOR_NAME", "A");
        builder.environment().put("GIT_AUTHOR_EMAIL", "a@localhost");
        builder.environment().put("GIT_COMMITTER_NAME", "A");
        builder.environment().put("GIT_COMMITTER_EMAIL", "a@localhost");
        final Process process = builder.start();
        // The output is read completely before waitFor, so a command that fills the pipe cannot
        // block while the test waits for it to exit.
        final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        // A nonzero exit fails the test, with the command's output (stdout and stderr merged) as
        // the message.
        assertEquals(0, process.waitFor(), output);
        return output;
    }

    /**
     * Other tests depend on these fixed values: branch main, readme.txt containing "hello\n", and
     * the subject "First commit".
     */
    private Path commitRepository(String name) throws Exception {
        final Path repository = Files.createDirectories(dir.resolve(name));
        run(repository, "git", "init", "-q", "-b", "main");
        Files.writeString(repository.resolve("readme.txt"), "hello\n");
        run(repository, "git", "add", "readme.txt");
        run(repository, "git", "commit", "-q", "-m", "First commit");
        return repository;
    }

    /** Job: Init makes a directory a repository; a repository stays as it is. */
    @Test
    void initCreatesRepository() throws Exception {
        // The directory does not exist yet; init is expected to create it and return the same
        // path.
        final Path directory = dir.resolve("new");
        assertEquals(directory, InitAction.init(directory));
        assertTrue(RepoConfig.hasAdminArea(directory, executor.getFileSystem()));
        // Running init again on a repository that already has a commit must leave its history
        // intact, so the last subject is still "First commit".
        final Path existing = commitRepository("old");
        InitAction.init(existing);
        assertEquals("First commit", run(existing, "git", "log", "-1", "--format=%s"));
    }

    /** Job: Clone of a bare repository by its file URL. */
    @Test
    void cloneFromBareRepository() throws Exception {
        final Path origin = commitRepository("origin");
        final Path bare = dir.resolve("bare.git");
        // A bare clone produces a repository without a working tree, which the command then clones
        // by URL.
        run(dir, "git", "clone", "-q", "--bare", origin.toString(), bare.toString());
        // The directory now exists, so toUri ends with a slash ("…/bare.git/"); the expected name
        // "bare" therefore means both the slash and the .git suffix are dropped.
        final String url = bare.toUri().toString();

        assertFalse(CloneAction.isSvnUrl(url));
        assertEquals("bare", CloneAction.getName(url));
        final Path clone = dir.resolve("clone");
        CloneAction.cloneRepository(url, clone, executor);
        assertEquals("hello\n", Files.readString(clone.resolve("readme.txt")));
    }

    /** Job: Clone of a local Subversion repository through the git-svn bridge. */
    @Test
    void cloneFromSvnRepository() throws Exception {
        final Path svn = dir.resolve("svnrepo");
        run(dir, "svnadmin", "create", svn.toString());
        final String url = svn.toUri().toString().replaceFirst("^file:/+", "file:///").replaceAll("/$", "");
        final Path content = Files.createDirectories(dir.resolve("import"));
        Files.writeString(content.resolve("a.txt"), "from svn\n");
        // The import places a.txt at the root of the Subversion repository, where the clone is
        // expected to find it.
        run(dir, "svn", "import", "-q", "-m", "Import", content.toString(), url);

        // This is a file URL just like the bare repository's URL, which isSvnUrl rejects, so the
        // scheme alone cannot be what decides.
        assertTrue(CloneAction.isSvnUrl(url));
        final Path clone = dir.resolve("svnclone");
        CloneAction.cloneRepository(url, clone, executor);
        assertEquals("from svn\n", Files.readString(clone.resolve("a.txt")));
        // git-svn stores the source in svn-remote.svn.url; reading it back checks that the clone
        // went through the bridge.
        assertEquals(url, run(clone, "git", "config", "svn-remote.svn.url"));
    }

    /** Job: Edit Git Config saves the edited repository config; a broken one is refused. */
    @Test
    void configEditSavesValidConfig() throws Exception {
        final Path repository = commitRepository("edited");
        final Path config = repository.resolve(".git/config");
        final List<Path> saved = new ArrayList<>();
        // The callback records the repository, so the last assertion proves it ran exactly once,
        // after the save.
        final ConfigFileEditor editor = new ConfigFileEditor(config, null, () -> saved.add(repository));
        // The existing config is kept and a user section is appended, so the saved text must still
        // pass the check.
        final String text = Files.readString(config) + "[user]\n\tname = Edited\n";

        // check returns a message for text it refuses, here an unclosed section header, and null
        // for valid text.
        assertNotNull(SchemaContext.GIT_CONFIG.check("[user\n"));
        assertNull(SchemaContext.GIT_CONFIG.check(text));
        // The UiContext overrides nothing, so the save needs none of the UI's methods.
        editor.save(text, new UiContext() {
        });
        assertEquals("Edited", run(repository, "git", "config", "user.name"));
        assertEquals(List.of(repository), saved);
    }

    /** Job: Settings sets the name and e-mail of the repository's commits. */
    @Test
    void configureSetsIdentity() throws Exception {
        final Path repository = commitRepository("configured");
        // git reads user.name back from the repository, so the identity is written to the
        // repository config and not only read by readIdentity.
        ConfigureRepositoryAction.writeIdentity(repository, "Jo", "jo@localhost");
        assertEquals("jo@localhost", ConfigureRepositoryAction.readIdentity(repository).getEmail());
        assertEquals("Jo", run(repository, "git", "config", "user.name"));
    }

    /** Job: Search finds commits, files and branches containing the text. */
    @Test
    void searchFindsCommitsFilesAndBranches() throws Exception {
        final Path repository = commitRepository("searched");
        // The branch name and the commit subject both contain "first" in some case.
        run(repository, "git", "branch", "feature-first");
        // The query "FIRST" finds "First commit" and "feature-first", so the search ignores case.
        final String result = SearchHandler.search(executor, repository, "FIRST");
        assertTrue(result.contains("First commit") && result.contains("feature-first"), result);
        assertTrue(SearchHandler.search(executor, repository, "readme").contains("readme.txt"));
    }

    /** Jobs: Open and Show in File Manager hand the path to the desktop's opener (the stand-in). */
    @Test
    void openAndRevealUseTheDesktopOpener() throws Exception {
        final Path log = dir.resolve("opened.log");
        final Path stub = dir.resolve("opener.sh");
        // The script appends all its arguments as one line to the log, one line per call.
        Files.writeString(stub, "#!/bin/sh\nprintf '%s\\n' \"$*\" >> " + log + "\n");
        stub.toFile().setExecutable(true);
        // The opener is taken from this property while it is set; finally clears it so that other
        // tests do not run the script.
        System.setProperty("norterex.desktop.opener", stub.toString());
        try {
            final Path repository = commitRepository("opened");
            ExternalToolHandlers.openWithDesktop(repository.resolve("readme.txt"));
            ShowInFileManagerAction.reveal(ToolRegistry.create(dir.resolve("settings"), ConfigOptions.DEFAULT, java.util.Set.of()), repository.resolve("readme.txt"));
            // The opener may still be running when the calls return, so the loop polls for at most
            // 50 × 100 ms = 5 s until the log has two lines.
            for (int i = 0; i < 50 && (!Files.exists(log) || Files.readAllLines(log).size() < 2); i++) {
                Thread.sleep(100);
            }
            // Open passes the file itself; reveal passes the directory that contains it, and the
            // calls are logged in that order.
            assertEquals(List.of(repository.resolve("readme.txt").toString(), repository.toString()), Files.readAllLines(log));
        } finally {
            System.clearProperty("norterex.desktop.opener");
        }
    }

    /** Job: a tool runs with its output handed on line by line; Stop ends a running one. */
    @Test
    void toolRunsAndStops() throws Exception {
        final ToolRegistry registry = ToolRegistry.create(dir.resolve("settings"), ConfigOptions.DEFAULT, java.util.Set.of());
        // Lines given to the output panel are discarded; the test collects output through the
        // consumer it passes to run instead.
        final RunnerPopupPanelFactory runner = new RunnerPopupPanelFactory() {
            @Override
            public ToolRegistry getTools() {
                return registry;
            }

            @Override
            public java.util.function.Consumer<String> createOutputPanel(String title) {
                return line -> {
                };
            }
        };
        final List<String> output = new ArrayList<>();
        // Tool.CD's value in the arguments is replaced by the working directory, so echo prints
        // "in " followed by dir, and run returns exit code 0.
        assertEquals(0, RunToolHandler.run(runner, Tool.create("echo", "Echo", "/bin/echo", "in " + Tool.CD.getValue()), dir, output::add));
        assertEquals(List.of("in " + dir), output);

        // The stopper spins until the sleep counts as running, so stopAll cannot act before there
        // is anything to stop.
        final Thread stopper = new Thread(() -> {
            while (!RunToolHandler.isRunning(runner)) {
                Thread.onSpinWait();
            }
            RunToolHandler.stopAll(runner);
        });
        stopper.start();
        final long start = System.nanoTime();
        // Stopping makes run return a nonzero code instead of the 0 that a finished sleep would
        // give.
        assertTrue(RunToolHandler.run(runner, Tool.create("sleep", "Sleep", "/bin/sleep", "30"), dir, output::add) != 0);
        // Finishing in under 10 seconds, against the 30 of the sleep, shows that the process was
        // ended and did not run to completion.
        assertTrue(System.nanoTime() - start < 10_000_000_000L);
        assertFalse(RunToolHandler.isRunning(runner));
    }

    /** Rules: web pages of remote URLs, command lines split into words, favorites toggled. */
    @Test
    void rules() {
        assertEquals("https://example.org/team/project", RepositoryBrowserHandler.toWebPage("git@example.org:team/project.git"));
        assertEquals("https://example.org/team/project", RepositoryBrowserHandler.toWebPage("ssh://git@example.org:22/team/project.git"));
        assertEquals("https://example.org/project", RepositoryBrowserHandler.toWebPage("https://user@example.org/project"));
        assertNull(RepositoryBrowserHandler.toWebPage("/srv/git/project.git"));
        // Double quotes group words and are removed, and a run of spaces separates words like a
        // single space.
        assertEquals(List.of("commit", "-m", "a message", "--amend"), RepositoryCommandAction.split("commit -m \"a message\"  --amend"));

        final Map<String, Object> settings = new HashMap<>();
        // The node stores its values in the plain map, and its change callback does nothing.
        final ConfigNode favorites = new ConfigNode(settings, "favorites", () -> {
        });
        AddToFavoritesAction.toggle(favorites, List.of("/a", "/b"));
        // Toggling [/b, /c] while /b is already listed adds /c and keeps /b.
        AddToFavoritesAction.toggle(favorites, List.of("/b", "/c"));
        assertEquals(List.of("/a", "/b", "/c"), favorites.getStringList("paths"));
        // Toggling [/a, /c] when both are listed removes both, which leaves only /b.
        AddToFavoritesAction.toggle(favorites, List.of("/a", "/c"));
        assertEquals(List.of("/b"), favorites.getStringList("paths"));
    }
}
