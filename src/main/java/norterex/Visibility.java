package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Whether a nested repository entry shows in the repository tree: it is in its owner's index
 * (NodeFactory reports one that is not as a problem) and is still on disk.
 */
final class Visibility {
    private Visibility() {
    }

    static boolean check(@Nullable ChangeType indexChange, @Nullable StatusType status) {
        return indexChange != null && StatusType.isLoadable(status);
    }
}
