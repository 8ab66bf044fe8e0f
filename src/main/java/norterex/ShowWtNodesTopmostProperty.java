/*
 * Declares the boolean setting log.graph.showWtNodesTopmost, default false, through the annotated
 * PropDescBase supertype; the class has no body.
 */
package norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;

class ShowWtNodesTopmostProperty extends @QPropDescB(key = "log.graph.showWtNodesTopmost", def = false, needsRestart = false, desc = "By default, NorteRex will display the Working Tree/Index node next to the HEAD node. " +
        "Set this property to `true` to force displaying these nodes topmost.") PropDescBase {
}
