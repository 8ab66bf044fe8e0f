/*
 * Immutable holder of options for following history: whether renames are followed, whether to stop
 * at additions, and the parent mode used at merges; toString renders all three as key=value pairs.
 */
package norterex;

public class FollowOptions {
    final boolean followRenames;
    final boolean stopAtAdditions;
    final ParentMode mergeFollowMode;

    public FollowOptions(boolean followRenames, boolean stopAtAdditions, ParentMode mergeFollowMode) {
        this.followRenames = followRenames;
        this.stopAtAdditions = stopAtAdditions;
        this.mergeFollowMode = mergeFollowMode;
    }

    @Override
    public String toString() {
        return "(followRenames=" + this.followRenames + ";stopAtAdditions=" + this.stopAtAdditions + ";mergeFollowMode=" + this.mergeFollowMode + ")";
    }
}
