package norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Carries the same annotation as the instance in GitFlowOperations, which is read from here. Edit both
 * together.
 */
class TagLastReleaseCommitProperty extends @QPropDescB(key = "gitflow.tagLastReleaseCommitInsteadOfMaster", def = false, needsRestart = false, desc = "Set the option to `true` to make NorteRex tag the last release commit"
	+ " instead of the subsequent merge commit on master when finishing a Git-Flow release.") PropDescBase {
}
