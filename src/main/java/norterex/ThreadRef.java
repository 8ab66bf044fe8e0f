package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Something in the branch tree that stands for a pull request thread.
 */
public interface ThreadRef {
    @NotNull
    CommentNode getComment();
}
