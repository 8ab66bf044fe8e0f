package norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Carries the same annotation as the instance in UrlValidator, which is read from here. Edit both
 * together.
 */
class PreferSingleWindowProperty extends @QPropDescB(key = "open.preferSingleWindow", def = false, needsRestart = false,
	desc = "If `true`, when launching a second instance with a repository path, it should be opened in the first found non-processing window instead of opening a new one.") PropDescBase {
}
