/*
 * Fixed strings of the revert dialog: a short title, the dialog title and description, and the
 * labels for a plain revert and for a revert that also commits.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Titles of the revert dialogs and messages.
 */
final class RevertTitles {
  private RevertTitles() {
  }

  @NotNull
  static String title() {
    return "Revert";
  }

  @NotNull
  static String dialogTitle() {
    return "Revert Commit";
  }

  @NotNull
  static String dialogDescription() {
    return "Select the commit whose changes to undo in the Working Tree.";
  }

  @NotNull
  static String revertLabel() {
    return "Revert";
  }

  @NotNull
  static String commitLabel() {
    return "Revert & Commit";
  }
}
