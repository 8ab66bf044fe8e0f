/*
 * Fills the diff view's context menus and labels the apply actions for the Changes panel. Both
 * menus add the base entries first and then the view's own. The secondary menu also adds line
 * entries for the selected item when a line start is given. Each single-apply getter checks the
 * Files panel's anchor and scope mode. A WORKING anchor in a working-tree scope gives the working
 * texts, a WORKING anchor in index scope gives the index texts, and anything else falls back to
 * the base text. The apply-all getters have no index case, so index scope gets the base text
 * there.
 */
package norterex;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SelectionMenuHandler extends MenuHandler
{
   final CommitSelectionView view;

   SelectionMenuHandler(final CommitSelectionView view)
   {
      this.view = view;
   }

   @Override
   public void fillMenu(@NotNull final DiffViewModel model, final int mask, @Nullable final Integer lineStart, @NotNull final Menu menu, @NotNull final MenuBuilder menuBuilder)
   {
      super.fillMenu(model, mask, lineStart, menu, menuBuilder);

      view.configure(menuBuilder);
   }

   @Override
   public void fillSecondaryMenu(@NotNull final DiffViewModel model, final int mask, @Nullable final Integer lineStart, @NotNull final Menu menu, @NotNull final MenuBuilder menuBuilder)
   {
      super.fillSecondaryMenu(model, mask, lineStart, menu, menuBuilder);

      view.configure(menuBuilder);
      // The right side shows the selected revision, whose lines take review comments.
      final FileSelectionSummary item = view.getSelectedItem();
      // Line entries need both a selected item and a line start; the primary menu never adds them.
      if (item != null && lineStart != null)
      {
         view.configure(menuBuilder, item, lineStart);
      }
   }


   @Override
   public String getApplyLeftText()
   {
      // Example: anchor WORKING with index scope gives indexApplyLeftText, while a commit anchor
      // in any scope gives the base label.
      if (isRangeSelected())
      {
         return MenuTexts.workingApplyLeftText();
      }
      else if (isIndexSelected())
      {
         return MenuTexts.indexApplyLeftText();
      }
      else
      {
         return super.getApplyLeftText();
      }
   }

   @Override
   public String getApplyLeftDescription()
   {
      if (isRangeSelected())
      {
         return MenuTexts.workingApplyLeftDescription();
      }
      else if (isIndexSelected())
      {
         return MenuTexts.indexApplyLeftDescription();
      }
      else
      {
         return super.getApplyLeftDescription();
      }
   }

   @Override
   public String getApplyRightText()
   {
      if (isRangeSelected())
      {
         return MenuTexts.workingApplyRightText();
      }
      else if (isIndexSelected())
      {
         return MenuTexts.indexApplyRightText();
      }
      else
      {
         return super.getApplyRightText();
      }
   }

   @Override
   public String getApplyRightDescription()
   {
      if (isRangeSelected())
      {
         return MenuTexts.workingApplyRightDescription();
      }
      else if (isIndexSelected())
      {
         return MenuTexts.indexApplyRightDescription();
      }
      else
      {
         return super.getApplyRightDescription();
      }
   }

   @Override
   public @Nullable String getApplyAllLeftText()
   {
      // Only the working-tree case has its own apply-all label.
      if (isRangeSelected())
      {
         return MenuTexts.workingApplyAllLeftText();
      }
      else
      {
         return super.getApplyAllLeftText();
      }
   }

   @Override
   public @Nullable String getApplyAllLeftDescription()
   {
      if (isRangeSelected())
      {
         return MenuTexts.workingApplyAllLeftDescription();
      }
      else
      {
         return super.getApplyAllLeftDescription();
      }
   }

   @Override
   public @Nullable String getApplyAllRightText()
   {
      if (isRangeSelected())
      {
         return MenuTexts.workingApplyAllRightText();
      }
      else
      {
         return super.getApplyAllRightText();
      }
   }

   @Override
   public @Nullable String getApplyAllRightDescription()
   {
      if (isRangeSelected())
      {
         return MenuTexts.workingApplyAllRightDescription();
      }
      else
      {
         return super.getApplyAllRightDescription();
      }
   }

   /**
    * Reads the Files panel's anchor and mode, not the selected item, so the labels follow that
    * panel.
    */
   private boolean isRangeSelected()
   {
      final Anchor anchor = view.selection.getAnchor();
      final ScopeMode scopeMode = view.selection.getSelectionMode();
      return anchor == Anchor.WORKING && ScopeMode.affectsWorkingTree(scopeMode);
   }

   private boolean isIndexSelected()
   {
      final Anchor anchor = view.selection.getAnchor();
      final ScopeMode scopeMode = view.selection.getSelectionMode();
      return anchor == Anchor.WORKING && scopeMode == ScopeMode.index;
   }
}
