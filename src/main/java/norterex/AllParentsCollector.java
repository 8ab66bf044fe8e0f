/*
 * Buffers every walked commit so that merges can be judged only after the whole walk. collect
 * stores each node's entries, parents and content-change flag. replay then groups the nodes into
 * first-parent chains and marks a merge as changed when any commit on a side chain it opened
 * changed. Finally it re-sends the nodes, in collection order, to another consumer. The collector
 * is also the commit factory, so the walk's parsed commits are its own node type.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jgit.lib.AnyObjectId;
import org.jetbrains.annotations.NotNull;

class AllParentsCollector implements CommitFactory, CommitConsumer {
    private final List nodes = new ArrayList();

    @Override
    public GraphNode createCommit(AnyObjectId objectId) {
        return new AllParentsNode(objectId.toObjectId());
    }

    public boolean collect(@NotNull GraphNode node, FileChange[] entries, @NotNull List parents, boolean complete) {
        AllParentsNode allParentsNode = (AllParentsNode) node;
        allParentsNode.complete = complete;
        allParentsNode.entries = entries;
        allParentsNode.candidates = parents;
        // Flagging each parent as visited lets replay treat any node never named as a parent as a
        // chain start.
        Iterator parentIter = parents.iterator();

        while (parentIter.hasNext()) {
            GraphNode parent = (GraphNode) parentIter.next();
            ((AllParentsNode) parent).visited = true;
        }

        this.nodes.add(allParentsNode);
        // Always true, so the collector never stops the walk itself.
        return true;
    }

    public void replay(CommitConsumer consumer) {
        List rootNodes = new ArrayList();
        Iterator nodeIter = this.nodes.iterator();

        while (nodeIter.hasNext()) {
            AllParentsNode noParentsNode = (AllParentsNode) nodeIter.next();
            if (!noParentsNode.visited) {
                rootNodes.add(noParentsNode);
            }
        }

        // follow each first-parent chain; other parents start new chains rooted at their child
        while (!rootNodes.isEmpty()) {
            AllParentsNode firstParent;
            // Example: root T with candidates [A, B]. A inherits T's root (null for a chain start)
            // and continues the chain. B gets root T and is queued as a new chain start, and B's
            // first parent later inherits root T. The marked flag keeps the first assignment when
            // a node is reachable by several paths.
            for (AllParentsNode next = (AllParentsNode) rootNodes.remove(0); next != null; next = firstParent) {
                List candidates = next.candidates;
                firstParent = null;

                for (int i = 0; i < ((List) Assertions.notNull(candidates)).size(); ++i) {
                    AllParentsNode parent = (AllParentsNode) candidates.get(i);
                    if (!parent.marked) {
                        parent.marked = true;
                        if (i == 0) {
                            parent.root = next.root;
                            firstParent = parent;
                        } else {
                            parent.root = next;
                            rootNodes.add(parent);
                        }
                    }
                }
            }
        }

        List snapshot = ListUtil.snapshot(this.nodes);
        nodeIter = snapshot.iterator();

        AllParentsNode node;
        while (nodeIter.hasNext()) {
            node = (AllParentsNode) nodeIter.next();
            // A changed commit on a side chain makes the merge that opened that chain count as
            // changed too.
            if (node.complete && node.root != null) {
                node.root.complete = true;
            }
        }

        nodeIter = this.nodes.iterator();

        while (nodeIter.hasNext()) {
            node = (AllParentsNode) nodeIter.next();
            List parents = node.candidates;
            // An unchanged merge is passed on with only its first parent, which matches the
            // emitter's rule that an incomplete node has at most one parent.
            if (!node.complete && parents.size() > 1) {
                parents = Collections.singletonList((GraphNode) parents.get(0));
            }

            if (!consumer.accept(node, node.entries, parents, node.complete)) {
                break;
            }
        }

    }

    @Override
    public boolean accept(@NotNull Object node, FileChange[] entries, @NotNull List parents, boolean complete) {
        return this.collect((GraphNode) node, entries, parents, complete);
    }
}
