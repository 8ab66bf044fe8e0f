/*
 * An immutable pair of repository paths in which the first is required and the second is optional;
 * toFirstIds maps a list of pairs to their first paths in order.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Pair3 {

	public static List toFirstIds(List pairs) {
		final ArrayList result = new ArrayList();

		for (final Iterator i = pairs.iterator(); i.hasNext(); ) {
			result.add(((Pair3)i.next()).first);
		}
		return result;
	}

	protected static final Pair3 EMPTY = new Pair3(RepoPath.EMPTY, RepoPath.EMPTY);

	/**
	 * A one-element array holding EMPTY, not a zero-length array.
	 */
	public static final Pair3[] EMPTY_ARRAY = {EMPTY};

	private final RepoPath first;

	private final RepoPath second;

	public Pair3(@NotNull RepoPath first, @Nullable RepoPath second) {
		this.first = first;
		this.second = second;
	}

	@NotNull
	public RepoPath getFirst() {
		final RepoPath first = this.first;
		return first;
	}

	@Nullable
	public RepoPath getSecond() {
		return this.second;
	}
}
