/*
 * Status listener that adds each path with no index state and a NEW working-tree change to the
 * list shared with StashSaveAction. Its superclass receives the cancellation filter.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class UntrackedFileCollector extends FilteredStatusListener
{
  final List files;
  final StashSaveAction owner;

  UntrackedFileCollector(StashSaveAction owner, CommitFilter filter, List files)
  {
    super(filter);
    this.owner = owner;
    this.files = files;
  }

  @Override
  public void onStatus(@NotNull StatusEntry status) {
    if (status.getIndexState() == null && status.getWorkTreeState().getType() == StatusChange.NEW)
      this.files.add(status.getPath());
  }
}
