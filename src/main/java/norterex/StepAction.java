package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Moves a commit selection view to the next (positive step) or previous (negative step) file of
 * the selection; beeps when there is no file in that direction.
 */
final class StepAction extends LoggingInit
{
   private final CommitSelectionView view;
   private final int step;

   StepAction(@NotNull final CommitSelectionView view, final int step)
   {
      super(step > 0 ? "Next File" : "Previous File");
      this.view = view;
      this.step = step;
      setDescription(step > 0 ? "Go to the next file." : "Go to the previous file.");
   }

   @Override
   protected void perform()
   {
      if (view.selectItemAt(step) == null)
      {
         ApplicationThread.beep();
      }
   }
}
