/*
 * Declares the boolean setting that lets every ref be dragged. It defaults to false and applies
 * without restart.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

class AllowAllRefsDragOption extends com.miratra.q.core.prop.@QPropDescB(key = "log.allowAllRefsToBeDragged", def = false, needsRestart = false, desc = "If `true`, all refs may be dragged, e.g. remote branches.") PropDescBase {
}
