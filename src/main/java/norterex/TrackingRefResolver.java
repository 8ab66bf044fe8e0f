package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What {@link LocalRepository} asks, per repository, when it builds the tracking graph of the
 * current branch: the auxiliary ref of a branch (see {@link AuxiliaryRefResolver}) and how deep
 * the graph goes.
 */
public interface TrackingRefResolver {
    /**
     * The auxiliary ref of the branch in the repository at path, or null for none.
     *
     * @param ref RefName.EMPTY when there is no branch
     */
    @Nullable
    RefName resolve(@NotNull Path path, @NotNull RefName ref, @Nullable GitFlowConfig flowConfig, @NotNull RefDatabase refs);

    /** The depth of the tracking graph of the repository at path; the graph's limit is one more. */
    int depthOf(@NotNull Path path);
}
