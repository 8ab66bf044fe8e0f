/*
 * Declares the boolean setting log.stopAtAdditions, default true, whose value LogGraphCache reads
 * once at class initialization and passes to the follow options of every log load.
 */
package norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;

class StopAtAdditionsProperty extends @QPropDescB(key = "log.stopAtAdditions", def = true,
		desc = "Set this system property to `false` to not stop logging a file once NorteRex has encountered an addition of the file. This will make NorteRex report additional commits for which a file with the same name has been changed. Note however, that these files are usually not related.")
		PropDescBase {
}
