package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the nodes a review provider adds to the branch tree.
 */
public interface ReviewTreeSink {
    void addRoot(@NotNull CommentRoot root);

    void add(@NotNull CommentRoot root, @NotNull NodeEntry entry);
}
