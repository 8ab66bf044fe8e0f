/*
 * Gives the submodule-scanning setting its own type; its annotation holds the key, default and
 * description.
 */
package norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;

class RefreshScanSubmodulesProperty extends @QPropDescB(key = "refresh.scanIntoSubmodules", alternates = "refresh.scan-into-submodules", def = true, needsRestart = false, desc = "Set to `false` to make the Refresh skip scanning submodule folders.") PropDescBase {
}
