package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;

/**
 * parents holds unresolved graph parents and commitIds the resolved ones to report, first parent
 * first. sequence is the emit order.
 */
public class GraphNode extends LogCommit {
    final List parents = new ArrayList();
    final Set children = new HashSet();
    final List commitIds = new ArrayList();
    Set labels;
    GraphNode firstParent;
    protected FileChange[] entries;
    boolean emitted;
    int sequence;

    public GraphNode(ObjectId id) {
        super(id);
    }

    /**
     * The parsed commit itself: the walk parses every node before it is emitted.
     */
    RevCommit getDetails() {
        return this;
    }
}
