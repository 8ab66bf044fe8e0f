/*
 * Contract for accepting commit ids and narrowing the ref ids of a commit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RefFilter {

	boolean accepts(@NotNull CommitId id);

	CommitId[] filterRefs(@NotNull Commit commit, @NotNull CommitId[] refs);

	void prepare(@NotNull Commit commit);

}
