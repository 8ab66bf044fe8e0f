/*
 * Contract for building a ref filter from a set. onlyFirst copies its ids into a new set, while
 * AS_IS is a single shared selector.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface Selector {

	public static Selector onlyFirst(@NotNull final Set ids) {
		return new OnlyFirstSelector(new HashSet(ids));
	}

	public static final Selector AS_IS = new AsIsSelector();

	@NotNull
	public Object getKey();

	@NotNull
	public RefFilter select(@NotNull Set set);
}
