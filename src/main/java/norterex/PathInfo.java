package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The files and directories selected in a view, as the stage and unstage actions ask about them.
 */
public final class PathInfo {
  private final List<SelectedItem> items;

  public PathInfo(@NotNull List<SelectedItem> items) {
    this.items = Collections.unmodifiableList(new ArrayList<>(items));
  }

  /** The one selected item; null when none or several are selected. */
  @Nullable
  public SelectedItem getSingleItem() {
    return items.size() == 1 ? items.get(0) : null;
  }

  public boolean isSingle() {
    return items.size() == 1;
  }

  public boolean hasAnyPathAction(@NotNull Set actions) {
    for (SelectedItem item : items) {
      if (!Collections.disjoint(item.getPathActions(), actions)) {
        return true;
      }
    }
    return false;
  }

  /** Whether every selected item allows only actions of the set. */
  public boolean hasOnlyPathActions(@NotNull Set actions) {
    for (SelectedItem item : items) {
      if (!actions.containsAll(item.getPathActions())) {
        return false;
      }
    }
    return !items.isEmpty();
  }
}
