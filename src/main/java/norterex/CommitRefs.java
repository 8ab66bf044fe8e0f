/*
 * Builds a selection of commit refs from a list of commits. create skips commits with a null
 * visibility and wraps the rest. The primary ref is taken from the last complete commit, or from
 * the selected commit when none is complete. When no commit in the list carries a marker, the
 * primary is dropped. The constructor records the first ref's name, and the single-item accessors
 * return a ref only when there is exactly one.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitRefs implements ItemSelection {

	/**
	 * Shared selection with no items, no first name and no primary.
	 */
	public static final CommitRefs EMPTY = new CommitRefs(Collections.emptyList(), null);

	/**
	 * For example, for commits [A complete, B complete] with a marker present, the primary is B's
	 * ref. With a marker but no complete commit, a visible selectedCommit becomes the primary.
	 * With no marker at all, the primary is null.
	 */
	public static CommitRefs create(@NotNull List<Commit> commits, @Nullable Commit selectedCommit, @NotNull RepoRoot repositorySettings) {
		boolean isPresent = false;
		List<CommitRef> refs = new ArrayList<>();
		CommitRef selectedRef = null;

		for (Commit commit : commits) {
			isPresent |= commit.getMarker() != null;

			if (commit.getVisibility() == null) {
				continue;
			}

			CommitRef ref = CommitRef.of(commit);
			refs.add(ref);

			if (commit.isComplete()) {
				selectedRef = ref;
			}
		}

		if (!isPresent) {
			selectedRef = null;
		} else {
			if (selectedRef == null && selectedCommit != null) {
				if (selectedCommit.getVisibility() == null) {
					selectedRef = null;
				} else {
					selectedRef = CommitRef.of(selectedCommit);
				}
			}
		}

		return new CommitRefs(refs, selectedRef);
	}

	private final List<CommitRef> items;
	private final String firstName;
	@Nullable
	private final CommitRef primary;

	/**
	 * The list is stored as passed; firstName is the first ref's name, or null when the list is
	 * empty.
	 */
	private CommitRefs(List<CommitRef> items, @Nullable CommitRef primary) {
		this.items = items;
		this.primary = primary;

		String firstName = null;
		for (CommitRef ref : items) {
			if (firstName == null) {
				firstName = ref.getName();
			}
		}
		this.firstName = firstName;
	}

	public CommitRef getSingleRef() {
		return items.size() == 1 ? items.get(0) : null;
	}

	@NotNull
	@Override
	public List getItems() {
		// Callers get a read-only view of the stored list.
		return Collections.unmodifiableList(items);
	}

	@Nullable
	@Override
	public String getFirstName() {
		return firstName;
	}

	@Nullable
	public CommitRef getPrimary() {
		return primary;
	}

	@Override
	public SelectionItem getSingleItem() {
		return getSingleRef();
	}
}
