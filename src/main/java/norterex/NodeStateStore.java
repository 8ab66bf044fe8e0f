package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the state object (item) of each repository open in the repositories tree.
 */
public interface NodeStateStore {

	/**
	 * The item for the repository at location: oldItem when it still fits, else a new one.
	 */
	@NotNull
	Object resolveItem(@NotNull Path location, @Nullable Object oldItem);

	/** Starts keeping an item that was just bound to its node. */
	void register(@NotNull Object item);

	/** Brings a kept item up to date after its repositories were opened. */
	void update(@NotNull Object item);

	/** Drops the item of a closed repository. */
	void unregister(@NotNull Object item);
}
