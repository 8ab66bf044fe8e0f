package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Where one commit stands among the branches: the refs pointing at it, the branches containing
 * it and the branches it was merged into.
 */
public class BranchInfo {

	private final Set<RefName> refs;
	private final Set<RefName> containingBranches;
	private final Set<RefName> mergedBranches;

	public BranchInfo(@NotNull Set<RefName> refs, @NotNull Set<RefName> containingBranches,
					  @NotNull Set<RefName> mergedBranches) {
		this.refs = Collections.unmodifiableSet(refs);
		this.containingBranches = Collections.unmodifiableSet(containingBranches);
		this.mergedBranches = Collections.unmodifiableSet(mergedBranches);
	}

	@NotNull
	public Set<RefName> getRefs() {
		return refs;
	}

	@NotNull
	public Set<RefName> getContainingBranches() {
		return containingBranches;
	}

	@NotNull
	public Set<RefName> getMergedBranches() {
		return mergedBranches;
	}
}
