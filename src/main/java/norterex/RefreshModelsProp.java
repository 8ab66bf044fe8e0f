package norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Carries the same annotation as the instance in LogView, which is read from here. Edit both
 * together.
 */
class RefreshModelsProp extends @QPropDescB(key = "log.wt.refreshOpenButUnselectedModels", def = true, needsRestart = false, desc = "Defines whether opened but not currently selected repositories should be refreshed in background.") PropDescBase {
}
