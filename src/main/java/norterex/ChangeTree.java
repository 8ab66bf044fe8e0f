/*
 * Shows a scan's files as checkable tree items and tells listeners whenever the checked set may
 * have changed. createControl must run before setInput, hasSelection, getCount or getSelection,
 * because they all use the tree it builds. setInput replaces every item, checks them or not as the
 * options say, then fires once, and each check box the user toggles fires again. Each item carries
 * its SelectedEntry as data, which getSelection reads back into a FileSet.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;

/**
 * The files of a {@link ChangeScan} in a tree with a check box each; the checked files are the
 * selection. Listeners are told when the selection changes.
 */
final class ChangeTree {
  private final TreeStyle style;
  private final List<StoreListener> listeners = new CopyOnWriteArrayList<>();
  private Tree tree;

  ChangeTree(@NotNull TreeStyle style) {
    this.style = style;
  }

  @NotNull
  Control createControl(int width, int height, @NotNull Composite parent) {
    tree = new Tree(parent, style.swtStyle);
    final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
    data.widthHint = width;
    data.heightHint = height;
    tree.setLayoutData(data);
    // Only check box toggles fire; a click that merely selects a row leaves the checked set as it
    // was.
    tree.addListener(SWT.Selection, event -> {
      if (event.detail == SWT.CHECK) {
        fireChanged();
      }
    });
    return tree;
  }

  void addListener(@NotNull StoreListener listener) {
    listeners.add(listener);
  }

  void setInput(@NotNull ChangeScan changes, @NotNull TreeOptions options) {
    tree.removeAll();
    for (SelectedEntry entry : changes.getEntries()) {
      final TreeItem item = new TreeItem(tree, SWT.NONE);
      item.setText(entry.getPath().getPathString());
      item.setData(entry);
      item.setChecked(options.checkAll);
    }
    // Fires even for an empty scan, so listeners see the cleared tree.
    fireChanged();
  }

  /** The number of files checked. */
  int getCount() {
    // Builds the whole FileSet just to count it, so it costs one pass over all items.
    return getSelection().getFiles().size();
  }

  boolean hasSelection() {
    for (TreeItem item : tree.getItems()) {
      if (item.getChecked()) {
        return true;
      }
    }
    return false;
  }

  /** The checked files. */
  @NotNull
  FileSet getSelection() {
    final List<RepoPathItem> files = new ArrayList<>();
    for (TreeItem item : tree.getItems()) {
      if (item.getChecked()) {
        // The cast holds because setInput stores a SelectedEntry on every item it makes.
        files.add(((SelectedEntry) item.getData()).getRepoItem());
      }
    }
    return new FileSet(files);
  }

  private void fireChanged() {
    for (StoreListener listener : listeners) {
      listener.notifyChanged(this);
    }
  }
}
