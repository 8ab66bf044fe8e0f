/*
 * Declares the integer setting log.graph.maxFilteredCommits, default 10,000, through the annotated
 * PropDescBaseInt supertype.
 */
package norterex;

import com.miratra.q.core.prop.PropDescBaseInt;
import com.miratra.q.core.prop.QPropDescI;

class MaxFilteredCommitsProperty extends @QPropDescI(key = "log.graph.maxFilteredCommits", def = 10_000, needsRestart = false, desc = "The maximum number of commits to load when filtering. Too high values risk an out-of-memory-error.") PropDescBaseInt {
}
