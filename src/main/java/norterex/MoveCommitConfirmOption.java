/*
 * Declares the setting that decides whether a drag-and-drop Move Commit shows a confirmation popup
 * first. It is true by default and applies without restart.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

class MoveCommitConfirmOption extends com.miratra.q.core.prop.@QPropDescB(key = "log.dragAndDrop.moveCommitNeedsConfirmation", def = true, needsRestart = false, desc = "This option defines whether the Move Commit command triggered by drag-and-drop directly can be applied (`false`) or shows a confirmation popup (`true`).") PropDescBase {
}
