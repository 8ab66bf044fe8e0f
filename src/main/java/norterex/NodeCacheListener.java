/*
 * Watches the Files panel. It asks the view's SelectionChangeState to enable the revert warning
 * again when the selected item's repository, path or anchor differs from the last one seen. The
 * last key and anchor are updated only on notifications that have both a node cache and a selected
 * item.
 */
package norterex;

class NodeCacheListener implements StoreListener
{
   private Anchor lastBranch;
   private Labelled lastCache;

   final CommitSelectionView view;

   NodeCacheListener(final CommitSelectionView view)
   {
      this.view = view;
   }

   public void onSelectionChanged(final LogFilesPanel selection)
   {
      final LogGraphCache cache = view.repository.getNodeCache();
      if (cache == null)
      {
         return;
      }

      final FileSelectionSummary item = view.selection.getSelectionSummary();
      if (item == null)
      {
         return;
      }

      final Anchor branch = item.getAnchor();

      /** when the cache context or the anchor changes */
      final GitLocation cacheKey = new GitLocation(cache.getRepository(), item.getRepoPath());
      // The first such notification always triggers the warning, since lastCache starts as null.
      if (lastCache == null || !Labelled.sameAs(cacheKey, lastCache) || !branch.equals(lastBranch))
      {
         view.selectionState.enableRevertWarning();
      }

      lastCache = cacheKey;
      lastBranch = branch;
   }

   @Override
   public void notifyChanged(final Object provider)
   {
      onSelectionChanged((LogFilesPanel)provider);
   }
}
