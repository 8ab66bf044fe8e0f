package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The images of the stage and unstage dialogs; blank images until the artwork is added, made once.
 */
final class StageIcons {
  private static Image stageIcon;
  private static Image unstageIcon;

  private StageIcons() {
  }

  @NotNull
  static Image getStageIcon() {
    if (stageIcon == null || stageIcon.isDisposed()) {
      stageIcon = new Image(Display.getCurrent(), 32, 32);
    }
    return stageIcon;
  }

  @NotNull
  static Image getUnstageIcon() {
    if (unstageIcon == null || unstageIcon.isDisposed()) {
      unstageIcon = new Image(Display.getCurrent(), 32, 32);
    }
    return unstageIcon;
  }
}
