/*
 * Builds repositories with the git command line in a temporary directory and scans each with
 * StatusScanner, recursively from the root. Each path is mapped to two characters: its index
 * state's code, or a space when there is none, then its work-tree state's code. The tests cover
 * every file state, ignore rules from several sources, the two line-ending comparison modes and
 * assume-unchanged files.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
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
 * Scans working trees made with the git program and checks the state of each file.
 */
class StatusScannerTest {
    @TempDir
    Path repo;

    private void git(String... args) throws IOException, InterruptedException {
        // Passing user name and email with -c lets commits succeed without any global git
        // configuration.
        final List<String> command = new ArrayList<>(List.of("git", "-c", "user.name=t", "-c", "user.email=t@example.com"));
        command.addAll(List.of(args));
        // stderr is merged into the output, which becomes the failure message when git exits with
        // anything but 0.
        final Process process = new ProcessBuilder(command).directory(repo.toFile()).redirectErrorStream(true).start();
        final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), output);
    }

    private void write(String path, String content) throws IOException {
        // Parent directories are created first so nested paths such as dir/.gitignore or
        // .git/info/exclude can be written.
        Files.createDirectories(repo.resolve(path).getParent());
        Files.writeString(repo.resolve(path), content);
    }

    private Map<String, String> scan() throws Exception {
        // Both flags true is the mode that, as the line-ending test shows, reports a change of
        // size as a modification.
        return scan(new MatchConfig(true, true));
    }

    /** Scans the whole working tree; each file's index and working-tree codes, e.g. "M " or " ?". */
    private Map<String, String> scan(MatchConfig match) throws Exception {
        final RepoConfig config = new RepositoryHandleFactory(repo).get(repo);
        final StatusOptions options = new StatusOptions(config, null, null, true, match);
        final StatusScanner scanner = StatusScanner.create(
            StatusSource.of(new ChangeRecord(RepoPath.ROOT, ChangeKind.RECURSIVE)), options, ProgressMonitor3.NONE);
        final Map<String, String> states = new HashMap<>();
        scanner.scan(scanner.getPathMatcher(), new FilteredStatusListener(ProgressMonitor3.NONE) {
            @Override
            public void onStatus(StatusEntry entry) {
                // A file with no index entry gets a space for its first character, as untracked
                // and ignored files do here.
                final char index = entry.getIndexState() != null ? entry.getIndexState().getType().getCode() : ' ';
                // Keys are path strings, so a second report for the same path would replace the
                // first.
                states.put(entry.getPath().getPath(), "" + index + entry.getWorkTreeState().getType().getCode());
            }
        });
        return states;
    }

    @Test
    void scanReportsEachFileState() throws Exception {
        git("init", "-q", ".");
        write("clean.txt", "a\n");
        write("modified.txt", "a\n");
        write("staged.txt", "a\n");
        write("deleted.txt", "a\n");
        write("moved.txt", "a\nb\n");
        write(".gitignore", "*.log\n");
        git("add", ".");
        git("commit", "-q", "-m", "init");
        write("modified.txt", "a\nchanged\n");
        write("staged.txt", "a\nchanged\n");
        git("add", "staged.txt");
        Files.delete(repo.resolve("deleted.txt"));
        write("added.txt", "new\n");
        git("add", "added.txt");
        git("mv", "moved.txt", "renamed.txt");
        write("untracked.txt", "u\n");
        write("build.log", "l\n");

        final Map<String, String> states = scan();

        assertEquals("  ", states.get("clean.txt"));
        assertEquals(" M", states.get("modified.txt"));
        assertEquals("M ", states.get("staged.txt"));
        assertEquals(" D", states.get("deleted.txt"));
        // The added file has "A" in the index column and "?" in the work-tree column.
        assertEquals("A?", states.get("added.txt"));
        // A rename shows as the new path added and the old one removed from the index.
        assertEquals("A?", states.get("renamed.txt"));
        // The old path of the rename has "D" in both columns.
        assertEquals("DD", states.get("moved.txt"));
        assertEquals(" ?", states.get("untracked.txt"));
        // build.log matches *.log from .gitignore, so it is reported as ignored rather than
        // untracked.
        assertEquals(" !", states.get("build.log"));
    }

    @Test
    void ignoreRulesOfDeeperFilesAndInfoExcludeApply() throws Exception {
        git("init", "-q", ".");
        // .git/info/exclude adds *.tmp on top of the root .gitignore's *.out.
        write(".git/info/exclude", "*.tmp\n");
        write(".gitignore", "*.out\n");
        // This negation in the deeper .gitignore re-includes keep.out even though the root rule
        // ignores every .out file.
        write("dir/.gitignore", "!keep.out\n");
        write("top.tmp", "x\n");
        write("top.out", "x\n");
        write("dir/keep.out", "x\n");
        write("dir/other.out", "x\n");

        final Map<String, String> states = scan();

        assertEquals(" !", states.get("top.tmp"));
        assertEquals(" !", states.get("top.out"));
        // keep.out shows as untracked while its neighbour other.out stays ignored.
        assertEquals(" ?", states.get("dir/keep.out"));
        assertEquals(" !", states.get("dir/other.out"));
    }

    @Test
    void lineEndingsOnlyChangeCountsOnlyInGitCompatibleMode() throws Exception {
        git("init", "-q", ".");
        // With autocrlf true, git stores LF endings, so after the CRLF rewrite eol.txt differs
        // only in size and line endings.
        git("config", "core.autocrlf", "true");
        write("eol.txt", "one\ntwo\n");
        write("changed.txt", "one\ntwo\n");
        git("add", ".");
        git("commit", "-q", "-m", "init");
        write("eol.txt", "one\r\ntwo\r\n");
        write("changed.txt", "one\r\nthree\r\n");

        // Like git, the compatible mode takes a changed size for a modification.
        assertEquals(" M", scan(new MatchConfig(true, true)).get("eol.txt"));

        // With the first flag false, a change of line endings alone is no modification, while
        // changed.txt's real edit still is.
        final Map<String, String> states = scan(new MatchConfig(false, true));
        assertEquals("  ", states.get("eol.txt"));
        assertEquals(" M", states.get("changed.txt"));
    }

    @Test
    void assumeUnchangedFileIsStillCheckedByDefault() throws Exception {
        git("init", "-q", ".");
        write("file.txt", "a\n");
        git("add", ".");
        git("commit", "-q", "-m", "init");
        // The assume-unchanged bit is set, yet the default scan still compares the file and
        // reports its edit as " M".
        git("update-index", "--assume-unchanged", "file.txt");
        write("file.txt", "a\nchanged\n");

        final Map<String, String> states = scan();

        assertEquals(" M", states.get("file.txt"));
    }
}
