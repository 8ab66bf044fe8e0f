/*
 * Holds a list of entries with an optional label; EMPTY has no entries and a null label.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LabeledPathList {
	public static final LabeledPathList EMPTY = new LabeledPathList(Collections.emptyList(), null);

	private final List entries;
	private final String label;

	public LabeledPathList(@NotNull List entries, @Nullable String label) {
		this.entries = entries;
		this.label = label;
	}

	@NotNull
	public List getEntries() {
		// Returns a read-only view over the list given to the constructor, so later changes to
		// that list show through.
		return Collections.unmodifiableList(entries);
	}

	@Nullable
	public String getLabel() {
		return label;
	}
}
