package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One branch as a candidate for pushing: its ref, the remote ref it tracks, whether it is local,
 * whether it may have commits to push (ahead, or counts unknown) and whether it is a git-svn branch.
 */
public record PushCandidate(@NotNull RefName ref, @Nullable RefName remoteRef, boolean local, boolean aheadOrUnknown, boolean svn) {
}
