package com.miratra.norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Carries the same annotation as the instance in FileMonitorExclusions, which is read from here. Edit both
 * together.
 */
class ExcludeIgnoredDirectoriesProperty extends @QPropDescB(
	key = "fileMonitor.excludeIgnoredDirectories",
	def = true,
	desc = "*(Linux Only)* NorteRex will by default not monitor files which are located in ignored directories. Usually this does not cause any problems but improves Refreshing performance and reduces required /inotify/ handles. Sometimes ignored directories are containing tracked files in which case changes to these files might not show up automatically. If this is the case for you, you should disable this optimization by setting this system property to `false`."
	) PropDescBase {
}
