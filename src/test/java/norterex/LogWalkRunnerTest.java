/*
 * Walks the history of `f.txt` with `LogWalkRunner` over a repository built by the git command
 * line. On `main`, A and B change `f.txt`. On `side`, which branches from A, C changes it and D
 * touches only `other.txt`; `main` then merges `side` as M. Each walk gives the runner a query
 * runner that orders commits topologically from HEAD, and collects the reported `LogEntry` values
 * through a callback. The tests check how each `ParentMode` rewrites parents around commits that
 * leave the file unchanged, and that a rename is followed only when asked.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevSort;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Walks the history of one file in a repository made with the git command: main and a side
 * branch both change f.txt and are merged.
 */
class LogWalkRunnerTest {
    @TempDir
    Path tmp;

    private Path dir;
    /**
     * Commit ids keyed by the commit message used as their name, filled by `commit()` and for the
     * merge M.
     */
    private final Map<String, CommitId> ids = new HashMap<>();

    private String git(String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of("git"));
        command.addAll(List.of(args));
        // Merging stderr into stdout makes git's error text part of the assertion message on
        // failure.
        ProcessBuilder pb = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true);
        // Pointing `HOME` at the temp directory and disabling the system config keeps user and
        // system git settings out; the identity comes from the environment variables instead.
        pb.environment().put("HOME", tmp.toString());
        pb.environment().put("GIT_CONFIG_NOSYSTEM", "1");
        pb.environment().put("GIT_AUTHOR_NAME", "A");
        pb.environment().put("GIT_AUTHOR_EMAIL", "a@localhost");
        pb.environment().put("GIT_COMMITTER_NAME", "A");
        pb.environment().put("GIT_COMMITTER_EMAIL", "a@localhost");
        Process p = pb.start();
        // Output is read fully before `waitFor()`, and trimmed so `rev-parse` yields a bare hash.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    private void commit(String name, String file, String content, int time) throws Exception {
        Files.writeString(dir.resolve(file), content);
        git("add", file);
        // Gives each commit its own author date, in seconds after 1700000000 UTC; for example,
        // time 3 gives "@1700000003 +0000".
        String date = "@" + (1700000000 + time) + " +0000";
        // `user.useConfigOnly=false` lets git take the identity from the environment variables
        // instead of requiring one in config.
        git("-c", "user.useConfigOnly=false", "commit", "-q", "-m", name, "--date", date);
        ids.put(name, id("HEAD"));
    }

    private CommitId id(String rev) throws Exception {
        return CommitIdConverter.toCommitId(git("rev-parse", rev));
    }

    @BeforeEach
    void makeRepository() throws Exception {
        dir = Files.createDirectories(tmp.resolve("repo"));
        git("init", "-q", "-b", "main");
        commit("A", "f.txt", "a\n", 1);
        commit("B", "f.txt", "a\nb\n", 2);
        // `side` starts at A, so C's parent is A.
        git("checkout", "-q", "-b", "side", ids.get("A").getName());
        commit("C", "f.txt", "c\na\n", 3);
        commit("D", "other.txt", "d\n", 4);
        git("checkout", "-q", "main");
        // B appends "b" and C prepends "c", so the merge succeeds without conflict; M's parents
        // are B (first) and D.
        git("-c", "user.useConfigOnly=false", "merge", "-q", "--no-edit", "side");
        ids.put("M", id("HEAD"));
    }

    /** Reports in topological order of all commits reachable from HEAD, children first. */
    private static QueryRunner topoOrder(Repository repository) {
        return query -> {
            // Maps each commit reachable from HEAD to its position in topological order, children
            // first: HEAD gets 0, its parent 1, and so on.
            Map<ObjectId, Long> index = new HashMap<>();
            try (RevWalk walk = new RevWalk(repository)) {
                walk.sort(RevSort.TOPO);
                walk.markStart(walk.parseCommit(repository.resolve("HEAD")));
                for (RevCommit c : walk) {
                    // `copy()` keys the map with a plain `ObjectId` rather than the walk's own
                    // `RevCommit` object.
                    index.put(c.copy(), (long)index.size());
                }
                // The query runs while the walk is still open and gets a lookup that returns null
                // for commits not reachable from HEAD.
                query.run(commit -> index.get(commit.toObjectId()));
            } catch (IOException | GitException e) {
                throw new AssertionError(e);
            }
        };
    }

    private List<LogEntry> walk(ParentMode mode) throws Exception {
        // Defaults to starting at the merge M on `f.txt` without following renames.
        return walk(mode, ids.get("M"), "f.txt", false);
    }

    private List<LogEntry> walk(ParentMode mode, CommitId tip, String path, boolean followRenames) throws Exception {
        List<LogEntry> entries = new ArrayList<>();
        StartPoint start = new StartPoint() {
            @Override
            public CommitId getCommitId() {
                return tip;
            }

            @Override
            public RepoPath getPath() {
                return RepoPath.parse(path);
            }
        };
        try (Repository repository = new FileRepositoryBuilder().setGitDir(dir.resolve(".git").toFile()).build()) {
            // Each entry the runner reports is appended to `entries`, in the order reported.
            new LogWalkRunner(topoOrder(repository)).walkLog(List.of(start), followRenames, true, 3, mode,
                    new RefCommits(repository), entries::add, () -> { });
        }
        return entries;
    }

    private List<CommitId> commitIds(List<LogEntry> entries) {
        List<CommitId> res = new ArrayList<>();
        for (LogEntry e : entries) {
            res.add(e.commitId());
        }
        return res;
    }

    @Test
    void mergeOfTwoChangesKeepsBothParentsAndSkipsUnchangedCommits() throws Exception {
        List<LogEntry> entries = walk(ParentMode.UNCHANGED_AND_PRIMARY_PARENT);
        // D does not touch f.txt, so it is collapsed into C; children come before parents.
        assertEquals(Set.of(ids.get("M"), ids.get("C"), ids.get("B"), ids.get("A")), Set.copyOf(commitIds(entries)));
        // Four entries: D is dropped because it leaves `f.txt` unchanged.
        assertEquals(4, entries.size());
        LogEntry merge = entries.get(0);
        assertEquals(ids.get("M"), merge.commitId());
        // M's second parent is rewritten from D to C, the nearest ancestor on that side that
        // changed the file.
        assertArrayEquals(new CommitId[] {ids.get("B"), ids.get("C")}, merge.parents());
        assertEquals(RepoPath.parse("f.txt"), merge.changes()[0].path());
        assertEquals(ids.get("A"), entries.get(entries.size() - 1).commitId());
        // A is the root, so its entry lists no parents.
        assertEquals(0, entries.get(entries.size() - 1).parents().length);
        for (LogEntry e : entries) {
            if (!e.commitId().equals(ids.get("M")) && !e.commitId().equals(ids.get("A"))) {
                // B and C each report A as their only parent.
                assertArrayEquals(new CommitId[] {ids.get("A")}, e.parents());
            }
        }
    }

    @Test
    void primaryParentOnlyFollowsTheFirstParent() throws Exception {
        List<LogEntry> entries = walk(ParentMode.PRIMARY_PARENT_ONLY);
        // Only first parents are followed, so the walk goes M, B, A and never reaches C.
        assertEquals(List.of(ids.get("M"), ids.get("B"), ids.get("A")), commitIds(entries));
        assertArrayEquals(new CommitId[] {ids.get("B")}, entries.get(0).parents());
        // A created `f.txt`, so its change has no old path.
        assertNull(entries.get(2).changes()[0].oldPath());
    }

    @Test
    void renameIsFollowedOnlyWhenAsked() throws Exception {
        // The rename commit R sits on top of M and becomes the walk's tip.
        git("mv", "f.txt", "g.txt");
        git("-c", "user.useConfigOnly=false", "commit", "-q", "-m", "R");
        CommitId rename = id("HEAD");

        List<LogEntry> followed = walk(ParentMode.PRIMARY_PARENT_ONLY, rename, "g.txt", true);
        // With rename following, history continues past R under the old name `f.txt`, giving R, M,
        // B, A.
        assertEquals(List.of(rename, ids.get("M"), ids.get("B"), ids.get("A")), commitIds(followed));
        assertEquals(RepoPath.parse("f.txt"), followed.get(0).changes()[0].oldPath());
        assertEquals(RepoPath.parse("f.txt"), followed.get(1).changes()[0].path());

        List<LogEntry> notFollowed = walk(ParentMode.PRIMARY_PARENT_ONLY, rename, "g.txt", false);
        // Without following, the walk stops at R, where `g.txt` first appears, and R is reported
        // with no parents.
        assertEquals(List.of(rename), commitIds(notFollowed));
        assertEquals(0, notFollowed.get(0).parents().length);
    }
}
