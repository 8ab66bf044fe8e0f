package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A ref label painted beside a commit of the log graph. An auxiliary label stands for a ref that
 * is not itself on the commit (such as a tracked target); the branch color scheme can highlight
 * those.
 */
public final class RefLabel implements GraphLabel {
    @Nullable
    private final RefName refName;
    private final boolean auxiliary;

    public RefLabel(@Nullable RefName refName, boolean auxiliary) {
        this.refName = refName;
        this.auxiliary = auxiliary;
    }

    @Nullable
    public RefName getRefName() {
        return refName;
    }

    public boolean isAuxiliary() {
        return auxiliary;
    }
}
