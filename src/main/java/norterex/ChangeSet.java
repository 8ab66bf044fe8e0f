package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * What a walk over changed paths found: the ranges of the working tree to scan again, and whether
 * the index or the head (refs) of the repository changed.
 */
public final class ChangeSet {
	private final Set<ChangeRecord> records = new LinkedHashSet<>();
	boolean indexChanged;
	boolean headChanged;

	void add(@NotNull ChangeRecord record) {
		records.add(record);
	}

	@NotNull
	public List<ChangeRecord> getRecords() {
		return Collections.unmodifiableList(new ArrayList<>(records));
	}

	public boolean isIndexChanged() {
		return indexChanged;
	}

	public boolean isHeadChanged() {
		return headChanged;
	}

	/** Whether nothing was found changed. */
	public boolean isEmpty() {
		return records.isEmpty() && !indexChanged && !headChanged;
	}

	@Override
	public String toString() {
		return records + (indexChanged ? " index" : "") + (headChanged ? " head" : "");
	}
}
