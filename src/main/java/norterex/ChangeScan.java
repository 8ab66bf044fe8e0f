package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The changed files an action found, from a selection or from a scan below a directory, with a
 * filter applied.
 */
public final class ChangeScan {
  private final List<SelectedEntry> entries;

  public ChangeScan(@NotNull List<SelectedEntry> entries) {
    this.entries = Collections.unmodifiableList(new ArrayList<>(entries));
  }

  /** The entries of the selection the filter accepts. */
  @NotNull
  public static ChangeScan of(@NotNull StatusSelection selection, @NotNull StatusFilter filter) {
    final List<SelectedEntry> accepted = new ArrayList<>();
    for (SelectedEntry entry : selection.getEntries()) {
      if (filter.accepts(entry)) {
        accepted.add(entry);
      }
    }
    return new ChangeScan(accepted);
  }

  @NotNull
  public List<SelectedEntry> getEntries() {
    return entries;
  }

  /** All files of the scan. */
  @NotNull
  public FileSet getSelection() {
    final List<RepoPathItem> files = new ArrayList<>();
    for (SelectedEntry entry : entries) {
      files.add(entry.getRepoItem());
    }
    return new FileSet(files);
  }

  public boolean isEmpty() {
    return entries.isEmpty();
  }

  public int size() {
    return entries.size();
  }
}
