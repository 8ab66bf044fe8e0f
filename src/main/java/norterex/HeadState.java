package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A ref together with the commit it points to.
 */
public interface HeadState {
    @NotNull
    RefName getRef();

    @NotNull
    CommitId getCommit();

    @NotNull
    default CommitId getTarget() {
        return getCommit();
    }
}
