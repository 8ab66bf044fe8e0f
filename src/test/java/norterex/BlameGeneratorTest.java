/*
 * Builds a repository with the git command in which alice and bob edit f.txt and bob moves a
 * block. A side branch adds a first line and is merged, and a final commit renames the file to
 * g.txt and appends a line. Each commit's id is recorded by name in ids. blame runs BlameGenerator
 * on one file version and returns the table reported at the mergesFinished phase. The tests read
 * each line's owning commit from that table, or ask LinesMatchFinder which range of an older
 * version a line was matched with.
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

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Blames a file of a repository made with the git command: two authors, a moved block, a merged
 * side branch and a rename.
 */
class BlameGeneratorTest {
    @TempDir
    Path tmp;

    private Path dir;
    /**
     * Commit ids under the names A, B, S, M and R, filled by commit and makeRepository.
     */
    private final Map<String, CommitId> ids = new HashMap<>();

    private String git(String author, int time, String... args) throws IOException, InterruptedException {
        // user.useConfigOnly=false keeps git from requiring an identity in configuration; the
        // environment below supplies it.
        List<String> command = new ArrayList<>(List.of("git", "-c", "user.useConfigOnly=false"));
        command.addAll(List.of(args));
        ProcessBuilder pb = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true);
        String date = "@" + (1700000000 + time) + " +0000";
        // HOME in the temp directory and GIT_CONFIG_NOSYSTEM keep user and system config out of
        // the commands.
        pb.environment().put("HOME", tmp.toString());
        pb.environment().put("GIT_CONFIG_NOSYSTEM", "1");
        pb.environment().put("GIT_AUTHOR_NAME", author);
        pb.environment().put("GIT_AUTHOR_EMAIL", author + "@localhost");
        pb.environment().put("GIT_COMMITTER_NAME", author);
        pb.environment().put("GIT_COMMITTER_EMAIL", author + "@localhost");
        pb.environment().put("GIT_AUTHOR_DATE", date);
        pb.environment().put("GIT_COMMITTER_DATE", date);
        Process p = pb.start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    private void commit(String name, String author, int time, String file, String content) throws Exception {
        Files.writeString(dir.resolve(file), content);
        git(author, time, "add", file);
        git(author, time, "commit", "-q", "-m", name);
        // The id is read back with rev-parse, so tests can name commits by their messages.
        ids.put(name, CommitIdConverter.toCommitId(git(author, time, "rev-parse", "HEAD")));
    }

    @BeforeEach
    void makeRepository() throws Exception {
        dir = Files.createDirectories(tmp.resolve("repo"));
        git("alice", 0, "init", "-q", "-b", "main");
        // Six lines a1 to a6, indexed 0 to 5 in the OriginRange values the tests check.
        commit("A", "alice", 1, "f.txt", "a1\na2\na3\na4\na5\na6\n");
        // bob changes a line and moves the block a2-a3 to the end
        commit("B", "bob", 2, "f.txt", "a1\nb4\na5\na6\na2\na3\n");
        // side starts from A, so S's added first line is made without B's changes and has to be
        // merged.
        git("bob", 3, "checkout", "-q", "-b", "side", ids.get("A").getName());
        commit("S", "alice", 4, "f.txt", "s0\na1\na2\na3\na4\na5\na6\n");
        git("bob", 5, "checkout", "-q", "main");
        // The merge commit's first parent is B and its second is S; git() asserts exit code 0, so
        // the merge must go through without conflict.
        git("bob", 6, "merge", "-q", "--no-edit", "side");
        ids.put("M", CommitIdConverter.toCommitId(git("bob", 6, "rev-parse", "HEAD")));
        git("alice", 7, "mv", "f.txt", "g.txt");
        // g.txt is the merged text plus r8, and the rename and this change land together in commit
        // R.
        Files.writeString(dir.resolve("g.txt"), "s0\na1\nb4\na5\na6\na2\na3\nr8\n");
        git("alice", 7, "add", "g.txt");
        git("alice", 7, "commit", "-q", "-m", "R");
        ids.put("R", CommitIdConverter.toCommitId(git("alice", 7, "rev-parse", "HEAD")));
    }

    /** The blame table of the file version. */
    private BlameTable blame(CommitId commit, String path) throws Exception {
        final BlameTable[] result = new BlameTable[1];
        BlameProgress progress = new BlameProgress() {
            @Override
            public void status(String status) {
            }

            @Override
            public void phase(BlameTable table, BlamePhase phase, int step, int steps, Map<CommitId, LogEntry> logEntries) {
                // The table is taken at mergesFinished; any other phase is ignored, and if it
                // never comes, blame returns null.
                if (phase == BlamePhase.mergesFinished) {
                    result[0] = table;
                }
            }
        };
        CommitPath target = new CommitPath(commit, RepoPath.parse(path));
        try (Repository repository = new FileRepositoryBuilder().setGitDir(dir.resolve(".git").toFile()).build()) {
            RefCommits refCommits = new RefCommits(repository);
            BlameStart start = BlameGenerator.create(new ClientRequest(dir), target, null, refCommits);
            new BlameGenerator(start.cache(), commit, true, BlameGenerator.primaryParentMode, false,
                    StandardCharsets.UTF_8, 1).generate(refCommits,
                    StoreFactory.getInstance().getStore(dir.resolve(".git")), progress, CommitFilter.NONE);
        }
        return result[0];
    }

    @Test
    void eachLineIsOwnedByTheCommitThatWroteItAcrossMergeAndRename() throws Exception {
        BlameTable table = blame(ids.get("R"), "g.txt");
        List<CommitId> owners = new ArrayList<>();
        // The lines of the start version, g.txt in R, in file order.
        for (BlameLine line : table.getVersion(table.getStart().target()).getLines()) {
            owners.add(line.getRevision().commitId());
        }
        CommitId a = ids.get("A");
        CommitId b = ids.get("B");
        // s0 came in through the merged side branch, r8 with the rename; the moved block a2-a3
        // is a new text position, so its plain blame is bob's move
        assertEquals(List.of(ids.get("S"), a, b, a, a, b, b, ids.get("R")), owners);
    }

    @Test
    void changedLineIsMatchedWithTheBlockItReplaced() throws Exception {
        BlameTable table = blame(ids.get("B"), "f.txt");
        BlameVersion version = table.getVersion(table.getStart().target());
        // b4 replaced a2..a4 (lines 1..3) of A
        OriginMatches match = LinesMatchFinder.createLinesMatch(version.getLine(1), version, table, false, false).first();
        assertEquals(new OriginRange(RepoPath.parse("f.txt"), ids.get("B"), 1, 1, 1), match.current());
        assertEquals(new OriginRange(RepoPath.parse("f.txt"), ids.get("A"), 1, 3, 1), match.origin());
    }

    @Test
    void lineFromTheFileBeforeARenameKeepsTheCurrentFileOnItsSide() throws Exception {
        BlameTable table = blame(ids.get("R"), "g.txt");
        BlameVersion version = table.getVersion(table.getStart().target());
        // a1 of g.txt came from line 0 of f.txt in A
        OriginMatches match = LinesMatchFinder.createLinesMatch(version.getLine(1), version, table, false, false).first();
        assertEquals(new OriginRange(RepoPath.parse("g.txt"), ids.get("R"), 1, 1, 1), match.current());
        assertEquals(new OriginRange(RepoPath.parse("f.txt"), ids.get("A"), 0, 0, 0), match.origin());
    }
}
