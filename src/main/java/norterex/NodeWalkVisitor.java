package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Visitor of {@link TreeNode#walk}: enter runs before a node's children, exit after them.
 */
public interface NodeWalkVisitor {

    @NotNull
    VisitResult enter(@NotNull NodeWalk walk);

    void exit(@NotNull NodeWalk walk);
}
