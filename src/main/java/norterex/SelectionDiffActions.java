/*
 * Turns the two diff apply actions into stage and unstage tasks for the item behind a
 * DiffPreviewLoader. showDiffAgainstParent stages the left document for working-tree scopes.
 * showDiffAgainstWorkingCopy unstages the right document for working-tree scopes and stages it for
 * index scope. Any other scope raises ConsistencyException. Both need the loader's source to be a
 * SelectionRow and the needed lines to be present.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SelectionDiffActions extends PendingChangeScheduler
{
   public SelectionDiffActions(@NotNull final CommitSelectionView content, @NotNull final ClientFactory factory, @NotNull final Options options, @NotNull final CommandFilter uiDispatcher)
   {
      super(content, factory, options, uiDispatcher);
   }

   public void showDiffAgainstParent(final DiffPreviewLoader loader, final Session stage)
   {
      final GitLocation anchor = loader.getLocation();

      final FileSelectionSummary item = itemOf(loader);
      final ScopeMode scopeMode = item.getScopeMode();
      if (ScopeMode.affectsWorkingTree(scopeMode))
      {
         final RepoPath altPath = item.getAltPath();
         // When the item has an alternative path, that path is staged in the anchor's repository;
         // otherwise the anchor itself is used.
         final GitLocation altLocation = altPath != null ? new GitLocation(anchor.getRepoItem(), altPath) : anchor;
         // notNull asserts that the left lines are loaded before a stage is scheduled.
         scheduleStage(altLocation, stage, loader.getLeftDocument(), Assertions.notNull(loader.getLeftLines()));
      }
      else
      {
         throw new ConsistencyException();
      }
   }

   public void showDiffAgainstWorkingCopy(final DiffPreviewLoader loader, final Session stage)
   {
      final GitLocation anchor = loader.getLocation();

      final FileSelectionSummary item = itemOf(loader);
      final ScopeMode scopeMode = item.getScopeMode();
      if (ScopeMode.affectsWorkingTree(scopeMode))
      {
         scheduleUnstage(anchor, stage, loader.getRightDocument(), Assertions.notNull(loader.getRightLines()));
      }
      else if (scopeMode == ScopeMode.index)
      {
         // For index scope the same right document is staged rather than unstaged.
         scheduleStage(anchor, stage, loader.getRightDocument(), Assertions.notNull(loader.getRightLines()));
      }
      else
      {
         throw new ConsistencyException();
      }
   }

   private static FileSelectionSummary itemOf(final DiffPreviewLoader loader)
   {
      // Throws ClassCastException when the loader is fed by any other ContentSource.
      return ((SelectionRow)loader.getSource()).getItem();
   }
}
