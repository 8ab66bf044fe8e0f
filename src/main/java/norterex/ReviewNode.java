package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A pull request entry of the branch tree, linked to the thread of the same pull request.
 */
public interface ReviewNode extends NodeEntry {
    @NotNull
    HostedReview getReview();

    @Nullable
    ThreadRef getThread();

    void setThread(@Nullable ThreadRef thread);

    /** Whether the pull request has commits to compare. */
    boolean hasChanges();
}
