/*
 * Table column titled "State", hidden by default. It formats and orders file entries through
 * StateFormatter and StateComparator. Entries that are not TreeFileEntry show "?" and compare as
 * equal.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class StateType extends TextColumn<FileEntry> {

	public StateType() {
		super("State");
	}

	@Override
	public String formatState(@NotNull FileEntry fileEntry) {
		if (fileEntry instanceof TreeFileEntry) {
			final TreeFileEntry entry = (TreeFileEntry)fileEntry;
			return StateFormatter.format(entry, entry.getFileState(), StateDisplay.DEFAULT);
		} else {
			return "?";
		}
	}

	@Override
	public int compareStates(@NotNull FileEntry fileEntry1, @NotNull FileEntry fileEntry2, boolean ascending) {
		// If either entry is not a TreeFileEntry, the comparison returns 0, so such rows keep no
		// defined order against the others.
		if (fileEntry1 instanceof TreeFileEntry && fileEntry2 instanceof TreeFileEntry) {
			return StateComparator.compare((TreeFileEntry)fileEntry1, (TreeFileEntry)fileEntry2, ascending);
		} else {
			return 0;
		}
	}

	@Override
	protected boolean isVisibleByDefault() {
		return false;
	}
}
