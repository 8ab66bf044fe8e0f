package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reveals the working-tree (or index) row of the log graph; the commit is the HEAD it is based on.
 */
public class WorkingTreeRevelation extends RevelationBase {
    private final boolean explicit;

    public WorkingTreeRevelation(@NotNull CommitId head, @Nullable CommitLink link, boolean explicit) {
        super(head, link);
        this.explicit = explicit;
    }

    /**
     * True when the working tree itself was asked for; false when it only stands in for HEAD.
     */
    public boolean isExplicit() {
        return explicit;
    }
}
