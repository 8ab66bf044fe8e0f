package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The options a log graph build walks with: how it finds parents, the commits it hides and the
 * SVN ids it maps.
 */
public interface LogOptions {

    @NotNull
    ParentLookup getWalkMode();

    @NotNull
    Set<CommitId> getHiddenIds();

    @NotNull
    SvnSupport getStats();
}
