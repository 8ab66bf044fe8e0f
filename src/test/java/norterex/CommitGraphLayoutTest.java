/*
 * Checks the lanes the commit graph layout gives to a small merge history. Before each test the
 * history is made with the git command; jgit then reads each commit, which is wrapped as a Commit
 * with a sequence number and linked to the Commit objects of its parents. layout runs
 * CommitGraphLayout over the commits in a given order, and describe turns the rows into text such
 * as "M0/2", which the tests compare.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Lays out the commits of a repository made with the git command: main (A, B), side (A, C) and
 * the merge M of side into main.
 */
class CommitGraphLayoutTest {
    @TempDir
    Path dir;

    /**
     * Maps each commit's one-letter name (A, B, C, M) to its Commit, for building the input lists
     * and for reading names back from rows.
     */
    private final Map<String, Commit> commits = new HashMap<>();

    private String git(String... args) throws Exception {
        // With user.useConfigOnly=false git will not refuse to commit for lack of a configured
        // identity.
        List<String> command = new ArrayList<>(List.of("git", "-c", "user.useConfigOnly=false"));
        command.addAll(List.of(args));
        ProcessBuilder pb = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true);
        // HOME points at the temp directory and the system config is skipped, so user or machine
        // settings cannot change what git does.
        pb.environment().put("HOME", dir.toString());
        pb.environment().put("GIT_CONFIG_NOSYSTEM", "1");
        // A fixed author and committer are set through the environment.
        for (String who : List.of("AUTHOR", "COMMITTER")) {
            pb.environment().put("GIT_" + who + "_NAME", "A");
            pb.environment().put("GIT_" + who + "_EMAIL", "a@localhost");
        }
        Process p = pb.start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        // A non-zero exit fails the test and shows git's output as the message.
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    private void commit(String name) throws Exception {
        Files.writeString(dir.resolve(name + ".txt"), name);
        git("add", name + ".txt");
        git("commit", "-q", "-m", name);
    }

    @BeforeEach
    void createRepository() throws Exception {
        git("init", "-q", "-b", "main");
        commit("A");
        commit("B");
        // side starts at HEAD~1, which is A, so B and C are siblings.
        git("checkout", "-q", "-b", "side", "HEAD~1");
        commit("C");
        git("checkout", "-q", "main");
        // --no-ff forces a real merge commit M, with B as its first parent and C as its second.
        git("merge", "-q", "--no-ff", "-m", "M", "side");
        // Sequences grow from parents to children, as the layout requires.
        List<String> names = List.of("A", "B", "C", "M");
        try (Repository repository = new FileRepositoryBuilder().setGitDir(dir.resolve(".git").toFile()).build();
             RevWalk walk = new RevWalk(repository)) {
            // In name order these resolve to A (two first-parent steps back from M), B, C and M.
            String[] revisions = {"main~1~1", "main~1", "side", "main"};
            for (int i = 0; i < names.size(); i++) {
                RevCommit rev = walk.parseCommit(repository.resolve(revisions[i]));
                Commit commit = Commit.create(CommitIdConverter.toCommitId(rev), false, PushState.unknown, null, false, true);
                // i is the commit's sequence number, so A=0, B=1, C=2 and M=3.
                commit.init(new CommitInfoHolder(CommitInfoFactory.create(rev, null)), (byte)rev.getParentCount(), Pair3.EMPTY_ARRAY, i, null, null);
                // Parents are linked to Commits made earlier in the loop; the A, B, C, M order
                // makes sure each parent already exists, and git's parent order is kept.
                for (RevCommit parent : rev.getParents()) {
                    for (Commit known : commits.values()) {
                        if (known.getCommitId().equals(CommitIdConverter.toCommitId(parent))) {
                            commit.addParent(known);
                        }
                    }
                }
                commits.put(names.get(i), commit);
            }
        }
        // The link order is checked: M's first parent is B and its second is C.
        assertEquals(List.of(commits.get("B"), commits.get("C")), commits.get("M").getParentNodes());
    }

    private List<TreeLayouter.Row> layout(String... order) {
        List<Commit> list = new ArrayList<>();
        for (String name : order) {
            list.add(commits.get(name));
        }
        CommitGraphLayout layout = new CommitGraphLayout(new ClientRequest(dir), list, Set.of(), true, null, true, Set.of(),
                LayoutSettings.defaults(), WorkingTreePrepender.NONE, LogUpdater.DEFAULT, LayoutConfig.defaults(), Set.of(), null);
        layout.layout(GraphOptions.defaults(), NodeOrdering.defaults(), false, StatsCollector.DEFAULT);
        // Every commit in the input must come out as a node.
        assertEquals(list.size(), layout.getNodes().size());
        return layout.getRows();
    }

    /**
     * Writes each row as name, column, "/", width, for example "C1/2" for C in lane 1 of a
     * two-lane row.
     */
    private String describe(List<TreeLayouter.Row> rows) {
        StringBuilder text = new StringBuilder();
        for (TreeLayouter.Row row : rows) {
            // Rows are matched back to names by object identity.
            String name = commits.entrySet().stream().filter(e -> e.getValue() == row.commit()).findFirst().orElseThrow().getKey();
            text.append(name).append(row.column()).append('/').append(row.width()).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    void mergedBranchGetsItsOwnLaneUntilItsForkPoint() {
        // M keeps lane 0 for its first parent B; side's C takes lane 1 and ends at A in lane 0.
        assertEquals("M0/2 B0/2 C1/2 A0/1", describe(layout("M", "B", "C", "A")));
    }

    @Test
    void commitsListedBeforeTheirChildrenAreMovedBelowThem() {
        // Parents first in the list: the layout puts every child above its parents, keeping the
        // given order among the commits that are free to go.
        assertEquals("M0/2 C1/2 B0/2 A0/1", describe(layout("A", "C", "M", "B")));
    }
}
