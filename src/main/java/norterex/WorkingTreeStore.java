package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import lombok.Lombok;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevSort;
import org.eclipse.jgit.revwalk.RevWalk;

import org.jetbrains.annotations.NotNull;

/**
 * The commit-graph cache of one repository, kept for its Git directory; {@link StoreFactory} hands
 * out one per directory, and {@link CacheHandle}s read it under a {@link CacheKey}.
 */
public final class WorkingTreeStore implements QueryRunner {
    @NotNull
    private final Path gitDir;

    /** The commits ordered so far: the topological position of each, children first. */
    private final Map<ObjectId, Long> commitOrder = new HashMap<>();
    private final Set<CommitId> tips = new LinkedHashSet<>();
    /** The parents of each ordered commit. */
    private final Map<ObjectId, ObjectId[]> parents = new HashMap<>();
    /** Counts the rebuilds of the order; positions of different generations don't compare. */
    private int generation;
    /** The nodes of the current order, built once per generation by a {@link CacheHandle}. */
    private NodeMap nodeMap;

    WorkingTreeStore(@NotNull Path gitDir) {
        this.gitDir = gitDir;
    }

    /**
     * Makes the commit order cover the history of the given commits too; it is rebuilt over all
     * commits given so far when one of them is not known yet.
     */
    public synchronized void update(@NotNull Collection<CommitId> commitIds, @NotNull Supplier<RefCommits> refCommits,
                                    @NotNull NetListener netListener) throws GitException {
        boolean known = true;
        for (CommitId id : commitIds) {
            known &= commitOrder.containsKey(CommitIdConverter.toObjectId(id));
        }
        if (known) {
            tips.addAll(commitIds);
            return;
        }
        final Set<CommitId> newTips = new LinkedHashSet<>(tips);
        newTips.addAll(commitIds);
        try (RevWalk walk = new RevWalk(refCommits.get().repository())) {
            walk.sort(RevSort.TOPO);
            for (CommitId tip : newTips) {
                walk.markStart(walk.parseCommit(CommitIdConverter.toObjectId(tip)));
            }
            commitOrder.clear();
            parents.clear();
            nodeMap = null;
            generation++;
            long index = 0;
            for (RevCommit commit : walk) {
                commitOrder.put(commit.copy(), index++);
                final ObjectId[] parentIds = new ObjectId[commit.getParentCount()];
                for (int i = 0; i < parentIds.length; i++) {
                    parentIds[i] = commit.getParent(i).copy();
                }
                parents.put(commit.copy(), parentIds);
            }
            tips.addAll(commitIds);
        } catch (IOException e) {
            throw new GitException(e);
        }
    }

    /** Checks that every ordered commit comes before its parents. */
    public synchronized void checkConsistency() throws GitException {
        if (commitOrder.isEmpty()) {
            return;
        }
        final Path dir = gitDir;
        try (org.eclipse.jgit.lib.Repository repository = new org.eclipse.jgit.storage.file.FileRepositoryBuilder().setGitDir(dir.toFile()).build();
             RevWalk walk = new RevWalk(repository)) {
            for (Map.Entry<ObjectId, Long> entry : commitOrder.entrySet()) {
                for (RevCommit parent : walk.parseCommit(entry.getKey()).getParents()) {
                    final Long parentIndex = commitOrder.get(parent.getId());
                    if (parentIndex == null || parentIndex <= entry.getValue()) {
                        throw new GitException("Commit order broken at " + entry.getKey().name());
                    }
                }
            }
        } catch (IOException e) {
            throw new GitException(e);
        }
    }

    /** Runs the query on the commit order; a GitException of the query reaches the caller unchanged. */
    @Override
    public synchronized void runQuery(@NotNull Query query) {
        final Map<ObjectId, Long> order = commitOrder;
        try {
            query.run(commit -> order.getOrDefault(commit.toObjectId(), Long.MAX_VALUE));
        } catch (GitException e) {
            throw Lombok.sneakyThrow(e);
        }
    }

    public synchronized int getGeneration() {
        return generation;
    }

    synchronized NodeMap getNodeMap() {
        return nodeMap;
    }

    synchronized void setNodeMap(NodeMap nodeMap) {
        this.nodeMap = nodeMap;
    }

    /** The number of ordered commits. */
    public synchronized int getNodeCount() {
        return commitOrder.size();
    }

    /** The ordered commits with their positions, children first. */
    @NotNull
    synchronized Map<ObjectId, Long> getCommitOrder() {
        return new HashMap<>(commitOrder);
    }

    /** The parents of an ordered commit; none for an unknown commit. */
    @NotNull
    synchronized ObjectId[] getParents(@NotNull ObjectId commit) {
        return parents.getOrDefault(commit, new ObjectId[0]);
    }

    @Override
    public String toString() {
        return gitDir.toString();
    }
}
