package norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Carries the same annotation as the instance in LogView, which is read from here. Edit both
 * together.
 */
class RefreshSubmodulesProp extends @QPropDescB(key = "log.wt.refreshOpenButUnselectedSubmodules", def = true, needsRestart = false, desc = "Defines whether opened but not currently selected *submodule* repositories should be refreshed in background.") PropDescBase {
}
