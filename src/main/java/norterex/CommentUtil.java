package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keys of pull request threads: the ID of the key, or the last segment of a pull request URL.
 */
final class CommentUtil {
    private CommentUtil() {
    }

    static boolean matches(@NotNull CommentOrder key, @NotNull String threadId) {
        return key.getId().equals(threadId);
    }

    static @NotNull String toKey(@NotNull CommentOrder key) {
        return key.getId();
    }

    /** ".../pull/12" gives "12"; null for a URL without path. */
    static @Nullable String toKey(@NotNull String reference) {
        String ref = reference;
        while (ref.endsWith("/")) {
            ref = ref.substring(0, ref.length() - 1);
        }
        final int slash = ref.lastIndexOf('/');
        return slash >= 0 && slash < ref.length() - 1 ? ref.substring(slash + 1) : null;
    }

    static @NotNull RefName getRefName(@NotNull CommentHeader header) {
        return header.getRefName();
    }
}
