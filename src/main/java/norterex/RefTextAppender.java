package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One section of a ref's tooltip text.
 */
interface RefTextAppender {
    void appendText(@NotNull MessageSink sink);
}
