package norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Carries the same annotation as the instance in GitFlowOperations, which is read from here. Edit both
 * together.
 */
class StopAfterFetchingDivergenceProperty extends @QPropDescB(key = "gitflow.stopAfterFetchingDivergence", def = true, needsRestart = false, desc = "Stop the current operation after fetching remote commits which"
	+ " are now resulting in a divergence between remote and local branch. Even though Git-Flow "
	+ "can handle such scenarios, it's usually easier to understand the overall operation"
	+ " result when performing the operation in two steps.") PropDescBase {
}
