/*
 * Gives a TakeBlockListener the selected item's state. It applies only to items whose scope
 * affects the working tree, and take-block is disabled for index-scope items. getFilePath asserts
 * that an item is selected.
 */
package norterex;

class SelectionChangeState extends TakeBlockListener
{
   final CommitSelectionView view;

   SelectionChangeState(final CommitSelectionView view, final UiContext uiContext)
   {
      super(uiContext);

      this.view = view;
   }

   @Override
   protected boolean isApplicable()
   {
      final FileSelectionSummary item = view.getSelectedItem();
      return item != null && ScopeMode.affectsWorkingTree(item.getScopeMode());
   }

   @Override
   protected boolean isTakeBlockDisabled()
   {
      final FileSelectionSummary item = view.getSelectedItem();
      return item != null && item.getScopeMode() == ScopeMode.index;
   }

   @Override
   protected RepoPath getFilePath()
   {
      return Assertions.notNull(view.getSelectedItem()).getRepoPath();
   }
}
