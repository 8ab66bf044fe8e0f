package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.util.FS;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the stash, rename-branch, commit-message and rebase jobs through the {@link JobRunner} on
 * repositories made with git, and checks the outcome with git.
 */
class OperationJobsTest {
    @TempDir
    Path tmp;

    private Path dir;
    private RepoRoot root;
    private JobRunner runner;
    private ClientFactory clients;

    private static Path gitExecutable() {
        for (String path : System.getenv("PATH").split(File.pathSeparator)) {
            final Path git = Path.of(path, "git");
            if (Files.isExecutable(git)) {
                return git;
            }
        }
        throw new IllegalStateException("git not found on PATH");
    }

    private String git(String... args) throws Exception {
        final List<String> line = new ArrayList<>(List.of("git"));
        line.addAll(List.of(args));
        final ProcessBuilder pb = new ProcessBuilder(line).directory(dir.toFile()).redirectErrorStream(true);
        pb.environment().putAll(Map.of("GIT_AUTHOR_NAME", "A", "GIT_AUTHOR_EMAIL", "a@localhost",
                "GIT_COMMITTER_NAME", "A", "GIT_COMMITTER_EMAIL", "a@localhost"));
        final Process process = pb.start();
        final String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        assertEquals(0, process.waitFor(), out);
        return out;
    }

    private void commitFile(String name, String text) throws Exception {
        Files.writeString(dir.resolve(name), text);
        git("add", name);
        git("commit", "-q", "-m", name + ": " + text.trim());
    }

    @BeforeEach
    void setUp() throws Exception {
        dir = tmp.resolve("repo");
        Files.createDirectories(dir);
        git("init", "-q", "-b", "main");
        git("config", "user.name", "A");
        git("config", "user.email", "a@localhost");
        commitFile("a.txt", "base\n");
        final FileOps executor = new FileOps(gitExecutable(), Runnable::run, (wd, inherit, password) -> new CommandEnvironment() {
            @Override
            public void applyEnvironment(Map<String, String> values) {
            }

            @Override
            public void collectConfig(Map<String, String> config) {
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
            }
        }, CommandListener.INSTANCE);
        final RepositoryValidator validator = new RepositoryValidator() {
            @Override
            public boolean isAllowed(Repository repository, String section, String key, boolean defaultValue) {
                return defaultValue;
            }

            @Override
            public FS getFs() {
                return executor.getFileSystem();
            }
        };
        clients = new ClientFactory(new RepositoryHandleFactory(dir), executor, validator);
        runner = new JobRunner(clients, Runnable::run, PromptPolicy.AUTO, ProgressMonitor2.NONE);
        root = RepoRoot.ofPath(dir, executor.getFileSystem());
    }

    @Test
    void stashSelectedFilesAndReapply() throws Exception {
        commitFile("b.txt", "base\n");
        Files.writeString(dir.resolve("a.txt"), "changed\n");
        Files.writeString(dir.resolve("b.txt"), "changed\n");
        final List<RepoPathItem> files = List.of(new RepoPathItem(root, RepoPath.of("a.txt")));

        runner.execute(new SaveStashFilesOperation(files, false, false, "only a"), new JobOptions("Stash"),
                ProgressDialog.NONE, CommitFilter.DEFAULT);
        assertTrue(git("stash", "list").endsWith(": only a"), git("stash", "list"));
        assertEquals("M b.txt", git("status", "--porcelain"), "b.txt stays changed, a.txt is stashed");

        git("checkout", "-q", "--", "b.txt");
        runner.execute(new SaveStashFilesOperation(List.of(new RepoPathItem(root, RepoPath.of("a.txt"))), false, true, null),
                new JobOptions("Stash"), ProgressDialog.NONE, CommitFilter.DEFAULT);
        assertEquals("M a.txt", git("status", "--porcelain"), "stash@{0} was applied again");
        assertEquals(1, git("stash", "list").lines().count(), "the first stash was applied, the second saved");
    }

    @Test
    void renameBranch() throws Exception {
        git("branch", "topic");
        runner.execute(new RenameBranchOperation(root, RefName.branch("topic"), "feature"), new JobOptions("Rename Branch"),
                ProgressDialog.NONE, CommitFilter.DEFAULT);
        assertEquals("feature\nmain", git("branch", "--format=%(refname:short)"));
    }

    @Test
    void setCommitMessagePrefillsTheNextCommit() throws Exception {
        runner.execute(new SetCommitMessageOperation(root, "Subject", "\n\nBody"), new JobOptions("Message"),
                ProgressDialog.NONE, CommitFilter.DEFAULT);
        assertEquals("Subject\n\nBody", Files.readString(dir.resolve(git("rev-parse", "--git-path", "MERGE_MSG"))).trim());
    }

    @Test
    void rebaseOntoAnotherBranch() throws Exception {
        git("checkout", "-q", "-b", "topic");
        commitFile("t.txt", "topic\n");
        git("checkout", "-q", "main");
        commitFile("m.txt", "main\n");
        git("checkout", "-q", "topic");
        try (ClientEnvironment env = clients.createClientEnvironment(root)) {
            env.getRebaseService().rebase(null, null, RefName.branch("main"), false, ProgressMonitor2.NONE, false, ProgressDialog.NONE);
        }
        assertEquals("t.txt: topic\nm.txt: main\na.txt: base", git("log", "--format=%s"));
    }
}
