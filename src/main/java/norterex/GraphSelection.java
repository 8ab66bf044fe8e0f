package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commits selected in the log graph: the primary (focused) commit and all selected ones.
 */
public final class GraphSelection {

	public static final GraphSelection EMPTY = new GraphSelection(null, Collections.emptyList());

	@Nullable
	private final CommitId primary;
	@NotNull
	private final List commits;

	public GraphSelection(@Nullable CommitId primary, @NotNull List commits) {
		this.primary = primary;
		this.commits = Collections.unmodifiableList(commits);
	}

	@Nullable
	public CommitId getPrimary() {
		return primary;
	}

	/**
	 * The selected commits, in selection order.
	 */
	@NotNull
	public List getCommits() {
		return commits;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GraphSelection other && Objects.equals(primary, other.primary) && commits.equals(other.commits);
	}

	@Override
	public int hashCode() {
		return Objects.hash(primary, commits);
	}
}
