/*
 * Creates a git repository in the given directory with one commit of a.txt, using the git command
 * line, then wires the job machinery around it. A FileOps runs the git found on PATH with an
 * environment that adds nothing, never cancels and passes filters through. A RepositoryValidator
 * answers every setting with its default, and a ClientFactory and JobRunner execute tasks on the
 * calling thread. Tests add commits through git() and commitFile(), run operations through run(),
 * then inspect the result with git().
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.util.FS;

/**
 * A repository made with git in a directory, with a {@link JobRunner} that runs jobs on it.
 */
final class JobTestRepo {
    final Path dir;
    final FileOps executor;
    final ClientFactory clients;
    final JobRunner runner;
    /** The repository root as the jobs see it. */
    final GitEnvironment root;

    JobTestRepo(Path dir) throws Exception {
        this(dir, Map.of());
    }

    /** extraEnvironment is added to the environment of every git the jobs run. */
    JobTestRepo(Path dir, Map<String, String> extraEnvironment) throws Exception {
        // createDirectories also accepts an existing directory and returns the path, so the field
        // is set either way.
        this.dir = Files.createDirectories(dir);
        // Naming the branch and setting user.name and user.email in the repository config keep the
        // commits independent of the machine's global git config.
        git("init", "-q", "-b", "main");
        git("config", "user.name", "A");
        git("config", "user.email", "a@localhost");
        // The first commit gives every job a HEAD and a main branch to work from.
        commitFile("a.txt", "base\n");
        // Runnable::run makes FileOps execute synchronously. The environment factory ignores its
        // working directory, inherit and password arguments.
        executor = new FileOps(gitExecutable(), extraEnvironment, Runnable::run, (wd, inherit, password) -> new CommandEnvironment() {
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
        // Returning defaultValue means each permission check falls back to the caller's default.
        // getFs shares the executor's file system.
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
        // With Runnable::run as its executor, execute returns only after the job has finished on
        // this thread.
        runner = new JobRunner(clients, Runnable::run, PromptPolicy.AUTO, ProgressMonitor2.NONE);
        root = new ClientRequest(dir);
    }

    private static Path gitExecutable() {
        // PATH entries are tried in order, and the first one holding an executable named git wins.
        for (String path : System.getenv("PATH").split(File.pathSeparator)) {
            final Path git = Path.of(path, "git");
            if (Files.isExecutable(git)) {
                return git;
            }
        }
        throw new IllegalStateException("git not found on PATH");
    }

    String git(String... args) throws Exception {
        final List<String> line = new ArrayList<>(List.of("git"));
        line.addAll(List.of(args));
        final ProcessBuilder pb = new ProcessBuilder(line).directory(dir.toFile()).redirectErrorStream(true);
        // A status read while a job runs must not take the index lock the job needs.
        pb.environment().put("GIT_OPTIONAL_LOCKS", "0");
        final Process process = pb.start();
        // The whole output is read before waitFor, with stderr merged in, so a chatty process
        // cannot stall on a full pipe and its errors appear in the failure message.
        final String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        assertEquals(0, process.waitFor(), out);
        return out;
    }

    void commitFile(String name, String text) throws Exception {
        Files.writeString(dir.resolve(name), text);
        git("add", name);
        // For example, commitFile("a.txt", "base\n") commits with the message "a.txt: base".
        git("commit", "-q", "-m", name + ": " + text.trim());
    }

    /** Runs the job on this thread. */
    OperationResult run(GitOperation operation, String name) throws GitException {
        // The name becomes the JobOptions name, and the default commit filter applies.
        return runner.execute(operation, new JobOptions(name), ProgressDialog.NONE, CommitFilter.DEFAULT);
    }
}
