package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Whether the changes of a pull request thread can be shown: it needs a web page of its changes.
 */
final class DiffSupport {
    private DiffSupport() {
    }

    static boolean isAvailable(@NotNull CommentNode comment) {
        return !comment.getHeader().getChangesUrl().isEmpty();
    }
}
