/*
 * Commit filter that hands each cache entry to the selection's filter. An entry whose log is not
 * available is replaced by null first, so the selection sees only available logs or null.
 */
package norterex;

import java.util.Set;

class FilteredCommitFunction extends CommitFilter2<NodeCacheEntry> {

  final CommitSelection editor;

  FilteredCommitFunction(final boolean includeMerges, final Set excludedIds, final boolean includeFirstParent, final Set selectedNodes, final CommitSelection editor1) {
    super(includeMerges, excludedIds, includeFirstParent, selectedNodes);
    editor = editor1;
  }

  @Override
  public RootSet filterCommit(NodeCacheEntry entry) {
    if (entry != null && !LogGraphCache.isLogAvailable(entry.getState())) {
      entry = null;
    }
    return editor.filter(entry);
  }
}
