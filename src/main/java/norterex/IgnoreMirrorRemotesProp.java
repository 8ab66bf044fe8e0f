package norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Carries the same annotation as the instance in CommitNet, which is read from here. Edit both
 * together.
 */
class IgnoreMirrorRemotesProp extends @QPropDescB(
	key = "commitnet.ignoreMirrorRemotes", def = true, needsRestart = false,
	desc = "By default, NorteRex will ignore remote branches of 'mirror' remotes for evaluation of the 'pushable' state (and related states)."
	) PropDescBase {
}
