/*
 * Builds a two-commit repository with the git command, in which the second commit renames f.txt to
 * g.txt and changes its middle line. It then runs BlameGenerator on g.txt at HEAD and keeps the
 * table and log entries reported at the mergesFinished phase. Each test feeds that result to a
 * BlameDebugDump writer over a StringWriter and checks rows of the text. The graph writer should
 * give one row per commit, with its marks and old path. The overview writer should give the chain
 * of version headers and lines from the root.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Writes the debug tables of the blame of a file that was changed and then renamed.
 */
class BlameDebugDumpTest {
    @TempDir
    Path tmp;

    private Path dir;
    /**
     * Counts git calls; each call's author and committer date is one second later than the
     * previous call's.
     */
    private int time;

    private String git(String... args) throws IOException, InterruptedException {
        // Name and email are passed with -c, so commits work without any user configuration.
        List<String> command = new ArrayList<>(List.of("git", "-c", "user.name=alice", "-c", "user.email=alice@localhost"));
        command.addAll(List.of(args));
        ProcessBuilder pb = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true);
        // HOME points into the temp directory and GIT_CONFIG_NOSYSTEM is set, so neither the
        // user's nor the system's git config affects the commands.
        pb.environment().put("HOME", tmp.toString());
        pb.environment().put("GIT_CONFIG_NOSYSTEM", "1");
        // blame needs every commit to be younger than its parent
        String date = "@" + (1700000000 + time++) + " +0000";
        // The date is Unix seconds in git's @ form: the first call gets @1700000000 +0000, the
        // second @1700000001 +0000.
        pb.environment().put("GIT_AUTHOR_DATE", date);
        pb.environment().put("GIT_COMMITTER_DATE", date);
        Process p = pb.start();
        // Output is read fully before waitFor, with stderr merged into it, so a failing command's
        // message becomes the assertion's message.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    @BeforeEach
    void makeRepository() throws Exception {
        dir = Files.createDirectories(tmp.resolve("repo"));
        git("init", "-q", "-b", "main");
        Files.writeString(dir.resolve("f.txt"), "a1\na2\na3\n");
        git("add", "f.txt");
        git("commit", "-q", "-m", "first");
        git("mv", "f.txt", "g.txt");
        Files.writeString(dir.resolve("g.txt"), "a1\nb2\na3\n");
        git("add", "g.txt");
        git("commit", "-q", "-m", "second");
    }

    private BlameResult blame() throws Exception {
        // A one-element array lets the anonymous listener hand the result out of the callback.
        final BlameResult[] result = new BlameResult[1];
        BlameProgress progress = new BlameProgress() {
            @Override
            public void status(String status) {
            }

            @Override
            public void phase(BlameTable table, BlamePhase phase, int step, int steps, Map<CommitId, LogEntry> logEntries) {
                // Only the mergesFinished phase is kept; if it never comes, blame returns null.
                if (phase == BlamePhase.mergesFinished) {
                    result[0] = new BlameResult(table, logEntries);
                }
            }
        };
        CommitId head = CommitIdConverter.toCommitId(git("rev-parse", "HEAD"));
        CommitPath target = new CommitPath(head, RepoPath.parse("g.txt"));
        try (Repository repository = new FileRepositoryBuilder().setGitDir(dir.resolve(".git").toFile()).build()) {
            RefCommits refCommits = new RefCommits(repository);
            // create builds the starting cache for g.txt at HEAD; the generator then walks history
            // from head in primary-parent mode, decoding text as UTF-8.
            BlameStart start = BlameGenerator.create(new ClientRequest(dir), target, null, refCommits);
            new BlameGenerator(start.cache(), head, true, BlameGenerator.primaryParentMode, false,
                    StandardCharsets.UTF_8, 1).generate(refCommits,
                    StoreFactory.getInstance().getStore(dir.resolve(".git")), progress, CommitFilter.NONE);
        }
        return result[0];
    }

    @Test
    void graphTableHasTheSelectedVersionFirstAndMarksTheOldPath() throws Exception {
        BlameResult result = blame();
        StringWriter out = new StringWriter();
        List<GraphEntry> entries = BlameDebugDump.writeGraph(CommitGraph.of(result.getLogEntries(), result.getTable()),
                new PrintWriter(out), null, true);

        String[] rows = out.toString().split("\\R");
        // Two entries, one for each commit; the first is the table's root.
        assertEquals(2, entries.size());
        assertEquals(result.getTable().root(), entries.get(0).ref());
        // The selected version, marked S, comes first; the older one is marked h and names its
        // path f.txt in brackets, the file's name in that commit.
        assertTrue(rows[0].endsWith(" S second"), rows[0]);
        assertTrue(rows[1].endsWith(" h first [f.txt]"), rows[1]);
    }

    @Test
    void overviewFollowsTheChainFromTheRoot() throws Exception {
        BlameResult result = blame();
        StringWriter out = new StringWriter();
        BlameDebugDump.writeOverview(result, new PrintWriter(out), true);

        String[] rows = out.toString().split("\\R");
        assertTrue(rows[0].startsWith("=== Root "), rows[0]);
        // Row 1 is the selected version's header and rows 2 to 4 are its three lines; row 3 holds
        // the changed line b2 with a p mark, and row 5 is the first commit's header.
        assertTrue(rows[1].startsWith("=== Commit ["), rows[1]);
        // the three lines of the selected version, then the header of the older version
        assertTrue(rows[3].contains(" b2") && rows[3].contains(" p"), rows[3]);
        assertTrue(rows[5].startsWith("=== Commit ["), rows[5]);
        // Nine rows: the root header, two commit headers, and three lines for each of the two
        // versions.
        assertEquals(9, rows.length);
    }
}
