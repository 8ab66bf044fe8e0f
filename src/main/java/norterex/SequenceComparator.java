/*
 * Singleton that orders graph nodes by their sequence numbers through VersionCompare; the emitter
 * uses it to keep its pending nodes sorted.
 */
package norterex;

import java.util.Comparator;

class SequenceComparator implements Comparator {
    public static final SequenceComparator INSTANCE = new SequenceComparator();

    private SequenceComparator() {
    }

    public int compareSequence(GraphNode o1, GraphNode o2) {
        return VersionCompare.compare(o1.sequence, o2.sequence);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return this.compareSequence((GraphNode) o1, (GraphNode) o2);
    }
}
