package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The image of the stash dialogs; a blank image until the artwork is added, made once.
 */
final class StashIcons {
  private static Image stashIcon;

  private StashIcons() {
  }

  @NotNull
  static Image getStashIcon() {
    if (stashIcon == null || stashIcon.isDisposed()) {
      stashIcon = new Image(Display.getCurrent(), 32, 32);
    }
    return stashIcon;
  }
}
