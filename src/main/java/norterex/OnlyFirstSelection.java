/*
 * A ref filter that keeps only first parents. An id is accepted while it is in the selected set,
 * in the owner's ids or in the first-parent chain that filterRefs extends. For a merge, filterRefs
 * stores the full parent list as extra parents and records each parent-to-child pair in the path
 * cache. prepare then links each merge to its other parents once both ends are registered.
 */
package norterex;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class OnlyFirstSelection implements RefFilter {

	/**
	 * The union of selected and the owner's ids; filterRefs adds each first parent to it.
	 */
	private final Set allowed;

	private final PathCache graph;

	private final Map commits;

	final Set selected;

	final OnlyFirstSelector owner;

	OnlyFirstSelection(OnlyFirstSelector owner, Set selected) {
		super();
		this.owner = owner;
		this.selected = selected;
		this.allowed = ListUtil.union(new Collection[] {this.selected, this.owner.ids});
		this.graph = PathCache.create();
		this.commits = new HashMap();
	}

	@Override
	public boolean accepts(@NotNull CommitId id) {
		return this.allowed.contains(id);
	}

	@Override
	public CommitId[] filterRefs(@NotNull Commit commit, @NotNull CommitId[] refs) {
		if (refs.length <= 0) {
			return refs;
		}
		final CommitId res = refs[0];
		// Accepting the first parent lets the walk continue down the first-parent chain.
		this.allowed.add(res);
		if (refs.length <= 1) {
			return refs;
		}
		// keep only the first parent; the others are remembered to be linked later
		commit.setExtraParents(Arrays.asList(refs));
		commit.setFlagged(true);
		for (int i = 0; i < refs.length; ++i) {
			// Records each parent id against this merge, so that prepare on the parent can find
			// the merge.
			this.graph.put(refs[i], (CommitId)Assertions.assertNotNull(commit.getId()));
		}
		return new CommitId[] {res};
	}

	@Override
	public void prepare(@NotNull Commit commit) {
		final CommitId id = (CommitId)Assertions.assertNotNull(commit.getId());
		this.commits.put(id, commit);
		final Set children = this.graph.get(id);
		for (Iterator iterator = children.iterator(); iterator.hasNext(); ) {
			final CommitId child = (CommitId)iterator.next();
			final Commit childNode = (Commit)this.commits.get(child);
			if (childNode == null) {
				continue;
			}
			final List parents = (List)Assertions.assertNotNull(childNode.getParents());
			// When this commit is the merge's first parent, the merge is linked to every other
			// parent already registered. Otherwise it is linked to this commit, but only when the
			// merge already has a parent node.
			if (parents.size() >= 1 && ((CommitId)parents.get(0)).equals(id)) {
				for (int j = 1; j < parents.size(); ++j) {
					final Commit parent = (Commit)this.commits.get(parents.get(j));
					if (parent != null) {
						this.addParentLink(childNode, parent);
					}
				}
			}
			else {
				if (childNode.getParentNodes().size() < 1) {
					continue;
				}
				this.addParentLink(childNode, commit);
			}
		}
	}

	private void addParentLink(@NotNull Commit child, @NotNull Commit parent) {
		if (!child.getParentNodes().contains(parent)) {
			child.addParent(parent);
			// Once every parent is linked, the held list is dropped. For example, with parentCount
			// 3 and two existing links, this link makes 3, so extraParents becomes null.
			if (child.getParentNodes().size() == child.getParentCount()) {
				child.setExtraParents((List)null);
				child.setFlagged(true);
			}
		}
	}
}
