/*
 * Adds the filter's selected items to the selection model's current selection, so applying a
 * filter widens what is selected rather than replacing it.
 */
package norterex;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class ApplyFilterAction extends LoggingInit
{
  private final FilterModel filter;
  @NotNull
  private final SelectionModel selectionModel;

  public ApplyFilterAction(@NotNull final FilterModel filter, @NotNull final SelectionModel selectionModel)
  {
    this.filter = filter;
    this.selectionModel = selectionModel;
  }

  @Override
  protected void perform()
  {
    final List items = filter.getSelectedItems();

    // A null item list means there is nothing to apply, and the selection is left untouched.
    if (items == null)
          return;

    final Selection selection = this.selectionModel.getSelection();
    final Set filterSet = FilterModel.toSet(items);
    final Set newSelection;

    // With no current selection, the filter set becomes the selection as it is.
    if (selection != null)
      newSelection = ListUtil.union(new Collection[]{selection.getItems(), filterSet});
    else
      newSelection = filterSet;

    this.selectionModel.setSelection(Selection.of(newSelection));
  }
}
