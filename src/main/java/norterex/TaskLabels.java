package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Names of the background tasks as the task list shows them.
 */
final class TaskLabels {
  private TaskLabels() {
  }

  @NotNull
  static String getStageLabel() {
    return "Stage";
  }
}
