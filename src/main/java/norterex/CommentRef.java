package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A shown item that stands for one review comment.
 */
public interface CommentRef extends CommentObject {
    @NotNull
    ReviewComment getComment();

    @NotNull
    default String getText() {
        return getComment().getText();
    }
}
