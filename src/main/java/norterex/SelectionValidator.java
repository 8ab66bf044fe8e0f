/*
 * Static selection checks that throw EditorRejectedException carrying a user-facing message;
 * RevertDialog.checkSelection uses the revert check.
 */
package norterex;

import java.util.List;

public final class SelectionValidator
{
  public static void validateCherryPickSelection(List selection) throws EditorRejectedException
  {
    if(selection.isEmpty())
      throw new EditorRejectedException("Select the commit to be cherry-pick-merged into the Working Tree.");
  }

  public static void validateRevertSelection(List selection) throws EditorRejectedException
  {
    if(selection.isEmpty())
      throw new EditorRejectedException("Select the commit to be reverted into the Working Tree.");

    // Example: two selected rows pass the empty check and are rejected here, so exactly one row is
    // accepted.
    if(selection.size() > 1)
      throw new EditorRejectedException("It's only possible to revert one commit at one time.");
  }
}
