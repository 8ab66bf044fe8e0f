package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The status entries selected in a view, as the stage and unstage actions ask about them.
 */
public final class StatusSelection {
  private final List<SelectedEntry> entries;

  public StatusSelection(@NotNull List<SelectedEntry> entries) {
    this.entries = Collections.unmodifiableList(new ArrayList<>(entries));
  }

  @NotNull
  public List<SelectedEntry> getEntries() {
    return entries;
  }

  public boolean hasAnyKind(@NotNull Set kinds) {
    for (SelectedEntry entry : entries) {
      if (entry.getKind() != null && kinds.contains(entry.getKind())) {
        return true;
      }
    }
    return false;
  }

  public boolean hasAnyStatus(@NotNull Set statusTypes) {
    for (SelectedEntry entry : entries) {
      if (statusTypes.contains(entry.getStatusType())) {
        return true;
      }
    }
    return false;
  }

  public boolean hasAnyType(@NotNull Set types) {
    for (SelectedEntry entry : entries) {
      if (entry.getType() != null && types.contains(entry.getType())) {
        return true;
      }
    }
    return false;
  }

  /** The one selected entry; null when none or several are selected. */
  @Nullable
  public SelectedEntry getEntry() {
    return entries.size() == 1 ? entries.get(0) : null;
  }
}
