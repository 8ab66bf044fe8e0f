/*
 * Declares the integer option renameDetection.contentDetectionFileLimit, default 200, which takes
 * effect without a restart. The annotation carries everything.
 */
package norterex;

import com.miratra.q.core.prop.PropDescBaseInt;
import com.miratra.q.core.prop.QPropDescI;

@QPropDescI( key="renameDetection.contentDetectionFileLimit", def=200, needsRestart=false,
		desc="Specifies the maximum amount of added/" +
				"/removed files for which the expensive, content-related part of Git's rename detection will be performed." )
class RenameContentFileLimitProp extends PropDescBaseInt
{
}
