/*
 * Declares, through its annotation, the boolean setting log.graph.preserveParentOrder with default
 * false; LogGraphCache reads its value once at class initialization.
 */
package norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;

class PreserveParentOrderProperty extends @QPropDescB(key = "log.graph.preserveParentOrder", def = false,
		desc = "Set to `true` to preserve the parent order when layouting the Log graph. " +
				"This may result in additional connector intersections.")
		PropDescBase {
}
