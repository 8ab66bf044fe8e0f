/*
 * Graph node extended with the per-commit state that the all-parents collector records during a
 * walk and reads back when replaying.
 */
package norterex;

import java.util.List;

import org.eclipse.jgit.lib.ObjectId;

public class AllParentsNode extends GraphNode {
    List candidates;
    boolean visited;
    boolean complete;
    boolean marked;
    AllParentsNode root;

    public AllParentsNode(ObjectId id) {
        super(id);
    }

    @Override
    public String toString() {
        return (this.complete ? "*" : "") + this.name() + " (root=" + this.root + ")";
    }
}
