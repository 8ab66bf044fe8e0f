/*
 * Declares the integer setting log.graph.refreshCommitLimit, default 100000, which LogGraphCache
 * reads once and applies to refresh loads.
 */
package norterex;

import com.miratra.q.core.prop.PropDescBaseInt;
import com.miratra.q.core.prop.QPropDescI;

class RefreshCommitLimitProperty extends @QPropDescI(key = "log.graph.refreshCommitLimit", def = 100000,
		desc = "The maximum number of commits which will be refresh in the Log graph (for performance reasons).")
		PropDescBaseInt {
}
