package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevSort;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Filters the commit graph of a repository made with the git command (branches main, side and
 * other; side merged into main) down to the commits whose message matches.
 */
class TopoGraphBuilderTest {
    @TempDir
    Path dir;

    private final Map<String, CommitId> ids = new HashMap<>();

    /** A walked or reported node: the commit and the commits it stands for. */
    private static final class WalkNode implements TopoNode {
        final CommitId id;
        final String message;
        final List edges;
        final List<TopoNode> parents = new ArrayList<>();
        int seenCount;
        boolean finished;

        WalkNode(CommitId id, String message, List edges) {
            this.id = id;
            this.message = message;
            this.edges = edges;
        }

        public CommitId getCommitId() { return id; }
        public List getEdges() { return edges; }
        public void addParent(TopoNode parent) { parents.add(parent); }
        public RepoPath getPath() { return null; }
        public void setPath(RepoPath path) { }
        public void setSeenCount(int seenCount) { this.seenCount = seenCount; }
        public void finish() { finished = true; }
    }

    private String git(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("git", "-c", "user.useConfigOnly=false"));
        command.addAll(List.of(args));
        ProcessBuilder pb = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true);
        pb.environment().put("HOME", dir.toString());
        pb.environment().put("GIT_CONFIG_NOSYSTEM", "1");
        for (String who : List.of("AUTHOR", "COMMITTER")) {
            pb.environment().put("GIT_" + who + "_NAME", "A");
            pb.environment().put("GIT_" + who + "_EMAIL", "a@localhost");
        }
        Process p = pb.start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    private void commit(String name, int time) throws Exception {
        Files.writeString(dir.resolve(name + ".txt"), name);
        git("add", name + ".txt");
        git("commit", "-q", "-m", name, "--date", "@" + (1700000000 + time) + " +0000");
        ids.put(name, CommitIdConverter.toCommitId(git("rev-parse", "HEAD")));
    }

    @Test
    void mergeIsReportedWhenMatchesReachItThroughBothParents() throws Exception {
        git("init", "-q", "-b", "main");
        commit("A", 1);
        commit("match-B", 2);
        git("checkout", "-q", "-b", "other");
        commit("O", 3);
        git("checkout", "-q", "-b", "side", ids.get("A").getName());
        commit("match-C", 4);
        commit("D", 5);
        git("checkout", "-q", "main");
        git("merge", "-q", "--no-ff", "-m", "M", "side");
        ids.put("M", CommitIdConverter.toCommitId(git("rev-parse", "HEAD")));

        Map<CommitId, WalkNode> reported = new LinkedHashMap<>();
        TopoGraphBuilder builder = new TopoGraphBuilder(
                (source, edges, matches) -> new WalkNode(source.getCommitId(), ((WalkNode)source).message, edges),
                node -> reported.put(node.getCommitId(), (WalkNode)node),
                (node, filter) -> ((WalkNode)node).message.startsWith("match"),
                false);
        try (Repository repository = new FileRepositoryBuilder().setGitDir(dir.resolve(".git").toFile()).build();
             RevWalk walk = new RevWalk(repository)) {
            walk.sort(RevSort.TOPO);
            walk.markStart(walk.parseCommit(repository.resolve("main")));
            walk.markStart(walk.parseCommit(repository.resolve("other")));
            for (RevCommit c : walk) {
                CommitId id = CommitIdConverter.toCommitId(c);
                CommitId[] parents = new CommitId[c.getParentCount()];
                for (int i = 0; i < parents.length; i++) {
                    parents[i] = CommitIdConverter.toCommitId(c.getParent(i));
                }
                Commit commit = Commit.create(id, false, PushState.unknown, null, false, true);
                builder.add(new WalkNode(id, c.getShortMessage(), List.of(commit)), parents, null);
            }
        }
        Set folded = builder.collect(true, new CollectContext() { });

        // M is not a match itself, but both its parent edges lead to a match.
        assertEquals(Set.of(ids.get("M"), ids.get("match-B"), ids.get("match-C")), reported.keySet());
        WalkNode merge = reported.get(ids.get("M"));
        assertEquals(List.of(reported.get(ids.get("match-B")), reported.get(ids.get("match-C"))), merge.parents);
        // A is folded into the root, so the matches have no reported parents.
        assertTrue(reported.get(ids.get("match-B")).parents.isEmpty());
        assertTrue(reported.get(ids.get("match-C")).parents.isEmpty());
        // Children are reported before their parents, and every reported node is finished.
        assertEquals(ids.get("M"), reported.keySet().iterator().next());
        reported.values().forEach(n -> assertTrue(n.finished));
        Set<CommitId> foldedIds = new HashSet<>();
        for (Object c : folded) {
            foldedIds.add(((Commit)c).getCommitId());
        }
        assertTrue(foldedIds.contains(ids.get("A")), String.valueOf(foldedIds));
    }
}
