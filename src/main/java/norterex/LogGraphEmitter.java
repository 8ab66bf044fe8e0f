/*
 * Builds the reported history graph from commits that arrive child before parent. Each complete
 * node is kept. Each incomplete node is spliced out, so its children link straight to its parents.
 * A node's parents list holds parents not yet resolved, while commitIds collects the kept parents
 * that become the entry's parent ids. Kept nodes wait in a list sorted by sequence and are
 * reported from its front once nothing is outstanding. Labels for start commits move down to the
 * nearest kept ancestor.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;

final class LogGraphEmitter implements CommitFactory, CommitConsumer {
    private final LogReporter reporter;
    private final List pendingNodes;
    private final Set interestingIds;
    /**
     * Arrival counter; its values order pendingNodes through SequenceComparator.
     */
    private int nextSequence;

    public LogGraphEmitter(LogReporter reporter, List refs) {
        this.reporter = reporter;
        this.pendingNodes = new ArrayList();
        this.interestingIds = new HashSet();

        for (StartPoint ref : (List<StartPoint>) refs) {
            interestingIds.add(ref.getCommitId());
        }
    }

    public boolean emit(@NotNull GraphNode node, FileChange[] entries, @NotNull List parents, boolean complete) {
        node.emitted = true;
        node.sequence = this.nextSequence++;
        node.entries = entries;
        // Only set for merges; it decides which parent is spliced in at the front of parents and
        // commitIds.
        node.firstParent = parents.size() > 1 ? (GraphNode) parents.get(0) : null;
        CommitId commitId = CommitIdConverter.toCommitId(node);
        if (this.interestingIds.contains(commitId)) {
            if (node.labels == null) {
                node.labels = new HashSet();
            }

            node.labels.add(commitId);
        }

        Assertions.check(complete || parents.size() <= 1);
        Iterator parentIter = parents.iterator();

        while (parentIter.hasNext()) {
            GraphNode parent = (GraphNode) parentIter.next();
            // A parent must not be emitted yet, so callers must pass each commit before any of its
            // parents.
            Assertions.check(!parent.emitted);
            spliceInto(Collections.singletonList(parent), node.parents, node.firstParent == parent);
            parent.children.add(node);
        }

        Iterator unreachablesIter;
        GraphNode child;
        if (complete) {
            ListUtil.insertSorted(this.pendingNodes, node, SequenceComparator.INSTANCE, false);
            // Iterates over a copy because the loop removes entries from node.children. Each child
            // drops this node from its outstanding parents and records it in commitIds, at the
            // front if it is that child's first parent.
            unreachablesIter = (new HashSet(node.children)).iterator();

            while (unreachablesIter.hasNext()) {
                child = (GraphNode) unreachablesIter.next();
                Assertions.check(child.parents.remove(node));
                Assertions.check(node.children.remove(child));
                spliceInto(Collections.singletonList(node), child.commitIds, child.firstParent == node);
            }
        } else {
            // Takes this node out from between its parents and children: the parents adopt its
            // children, and each child takes this node's parents in its place.
            Iterator childIter = node.parents.iterator();

            while (childIter.hasNext()) {
                GraphNode parent = (GraphNode) childIter.next();
                Assertions.check(parent.children.remove(node));
                parent.children.addAll(node.children);
            }

            childIter = node.children.iterator();

            while (childIter.hasNext()) {
                child = (GraphNode) childIter.next();
                Assertions.check(child.parents.remove(node));
                if (child.firstParent == node) {
                    child.firstParent = node.parents.size() > 0 ? (GraphNode) node.parents.get(0) : null;
                }

                spliceInto(node.parents, child.parents, child.firstParent == node);
            }

            child = node.parents.size() > 0 ? (GraphNode) node.parents.get(0) : null;
            if (child != null && node.labels != null) {
                if (child.labels == null) {
                    child.labels = node.labels;
                } else {
                    // A label set can be shared by reference after the assignment above, so it is
                    // copied before anything is added to it.
                    child.labels = new HashSet(child.labels);
                    child.labels.addAll(node.labels);
                }
            }

            node.labels = null;
        }

        // Only the head of pendingNodes is checked, and reporting stops at the first node still
        // waiting on a parent. A ready node further back waits behind it until that parent has
        // been emitted.
        while (this.pendingNodes.size() > 0) {
            GraphNode graphNode = (GraphNode) this.pendingNodes.get(0);
            if (!graphNode.parents.isEmpty()) {
                break;
            }

            this.pendingNodes.remove(0);
            CommitId[] parentIds = new CommitId[graphNode.commitIds.size()];

            for (int i = 0; i < graphNode.commitIds.size(); ++i) {
                parentIds[i] = CommitIdConverter.toCommitId((ObjectId) graphNode.commitIds.get(i));
            }

            Set labels;
            if (graphNode.labels != null) {
                // Copied because a label set may be shared between nodes.
                labels = new HashSet(graphNode.labels);
            } else {
                labels = Collections.emptySet();
            }

            if (!this.reporter.report(new LogEntry(CommitIdConverter.toCommitId(graphNode), graphNode.getDetails(), parentIds, graphNode.entries, graphNode, labels))) {
                // A false answer from the reporter is passed back to the caller, which then stops
                // the walk.
                return false;
            }
        }

        return true;
    }

    @Override
    public GraphNode createCommit(AnyObjectId objectId) {
        return new GraphNode(objectId.toObjectId());
    }

    private static void spliceInto(List items, List target, boolean atFront) {
        target.removeAll(items);
        if (atFront) {
            target.addAll(0, items);
        } else {
            target.addAll(items);
        }

    }

    @Override
    public boolean accept(@NotNull Object node, FileChange[] entries, @NotNull List parents, boolean complete) {
        return this.emit((GraphNode) node, entries, parents, complete);
    }
}
