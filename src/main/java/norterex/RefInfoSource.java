package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the info of a commit of the net, for the nodes of a {@link TrackingGraph}.
 */
public interface RefInfoSource {
    /**
     * @throws GitException when the commit cannot be read
     */
    @NotNull
    CommitInfo getHeadRef(@NotNull CommitId id) throws GitException;
}
