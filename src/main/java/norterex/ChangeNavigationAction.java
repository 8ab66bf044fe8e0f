/*
 * Moves a ChangeNavigator to the next or previous change when performed. The two factories fix the
 * direction together with its image and description.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ChangeNavigationAction extends LoggingInit
{
  private final ChangeNavigator target;
  private final boolean next;

  public static ChangeNavigationAction createPrevious(@NotNull final ChangeNavigator target)
  {
    return new ChangeNavigationAction(target, false, ActionImages.getPreviousChangeImage(), "Go to previous change.");
  }

  public static ChangeNavigationAction createNext(@NotNull final ChangeNavigator target)
  {
    return new ChangeNavigationAction(target, true, ActionImages.getNextChangeImage(), "Go to next change.");
  }

  private ChangeNavigationAction(
    @NotNull final ChangeNavigator target,
    final boolean next,
    @Nullable final Image image,
    @Nullable final String label)
  {
    this.target = target;
    this.next = next;

    setImage(image);
    setDescription(label);
  }

  @Override
  public void perform()
  {
    // A false result from goToChange means no change was reached in that direction, and only then
    // are the message shown and the beep sounded.
    if (target.goToChange(next))
          return;

    target.showMessage(next, "No more change.");
    ApplicationThread.beep();
  }
}
