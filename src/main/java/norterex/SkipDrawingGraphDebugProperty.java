/*
 * Declares a boolean debug property that defaults to false and applies without a restart.
 */
package norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;

class SkipDrawingGraphDebugProperty extends @QPropDescB(
        key = "debug.log.graph.skipDrawingGraph",
        def = false,
        needsRestart = false,
        desc = "Internal debug property"
) PropDescBase {}
