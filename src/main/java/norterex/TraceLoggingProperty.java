package norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Carries the same annotation as the instance in FileOps, which is read from here. Edit both
 * together.
 */
class TraceLoggingProperty extends @QPropDescB(key = "executable.traceLogging", def = false, needsRestart = false, desc = "Set to `true` to enable Git trace logging (GIT_TRACE=1)") PropDescBase {
}
