/*
 * Names a commit by one ref: HEAD's short name if HEAD resolves to it, else the single matching
 * tag or remote ref, else null.
 */
package norterex;

import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchFinder {
	@Nullable
	public static String findBranchName(@NotNull CommitId commit, @NotNull RefDatabase refDatabase) {
		final RefName origHead = refDatabase.getHead();
		final CommitId origHeadCommit = origHead != null ? refDatabase.resolve(origHead) : null;
		if (origHead != null && Objects.equals(origHeadCommit, commit)) {
			return origHead.getShortName();
		}
		RefName foundBranch = null;
		for (RefName ref: (Set<RefName>) refDatabase.getAllRefs()) {
			if (ref.isTag() || ref.isRemote()) {
				if (Objects.equals(refDatabase.resolve(ref), commit) ) {
					// A local match replaces a non-local one, and a non-local match never replaces
					// a local one; a second match of the same locality is ambiguous, so the loop
					// stops and null is returned.
					if (foundBranch == null) {
						foundBranch = ref;
					}
					else if (!foundBranch.isLocal() || ref.isLocal()) {
						if (foundBranch.isLocal() || !ref.isLocal()) {
							foundBranch = null;
							break;
						}
						else {
							foundBranch = ref;
						}
					}
				}
			}
		}
		return foundBranch != null ? foundBranch.getShortName() : null;
	}
}
