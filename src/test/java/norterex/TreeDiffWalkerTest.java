package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Lists the changed files of a commit made with the git program.
 */
class TreeDiffWalkerTest {
    @TempDir
    Path repo;

    private String git(String... args) throws IOException, InterruptedException {
        final List<String> command = new ArrayList<>(List.of("git", "-c", "user.name=t", "-c", "user.email=t@example.com"));
        command.addAll(List.of(args));
        final Process process = new ProcessBuilder(command).directory(repo.toFile()).redirectErrorStream(true).start();
        final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), output);
        return output.trim();
    }

    @Test
    void commitChangesWithRenameDetection() throws Exception {
        git("init", "-q", ".");
        Files.writeString(repo.resolve("edited.txt"), "a\n");
        Files.writeString(repo.resolve("gone.txt"), "b\n");
        Files.writeString(repo.resolve("old.txt"), "some content that is long enough to be found again\n");
        git("add", ".");
        git("commit", "-q", "-m", "first");
        final String first = git("rev-parse", "HEAD");
        Files.writeString(repo.resolve("edited.txt"), "a\nb\n");
        Files.writeString(repo.resolve("new.txt"), "c\n");
        git("rm", "-q", "gone.txt");
        git("mv", "old.txt", "moved.txt");
        git("add", ".");
        git("commit", "-q", "-m", "second");
        final String second = git("rev-parse", "HEAD");

        final Map<String, ChangeStatus> changes = new TreeMap<>();
        try (org.eclipse.jgit.lib.Repository repository = new FileRepositoryBuilder().setWorkTree(repo.toFile()).build()) {
            new TreeDiffWalker(new RefCommits(repository), true, false).walkToCommit(
                List.of(CommitIdConverter.parse(first)), CommitIdConverter.parse(second), new ChangeListener() {
                    @Override
                    public void onChange(TreeChange change) {
                        changes.put(change.getPath().getPath(), change.getStatus());
                    }

                    @Override
                    public void checkCancelled() {
                    }
                });
        }

        assertEquals(Map.of(
            "edited.txt", ChangeStatus.MODIFIED,
            "gone.txt", ChangeStatus.DELETED,
            "moved.txt", ChangeStatus.RENAMED_EXACT,
            "new.txt", ChangeStatus.ADDED), changes);
    }
}
