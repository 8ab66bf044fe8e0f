package norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Carries the same annotation as the instance in GitFlowOperations, which is read from here. Edit both
 * together.
 */
class TagLastHotfixCommitProperty extends @QPropDescB(key = "gitflow.tagLastHotfixCommitInsteadOfMaster", def = false, needsRestart = false, desc = "Set the option to `true` to make NorteRex tag the last hotfix commit"
	+ " instead of the subsequent merge commit on master when finishing a Git-Flow hotfix.") PropDescBase {
}
