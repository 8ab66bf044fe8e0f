/*
 * Declares the boolean option renameDetection.enabled, default true, with two alternate keys. It
 * takes effect without a restart.
 */
package norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;

@QPropDescB( key="renameDetection.enabled", def=true, needsRestart=false,
		desc="Specifies whether the Git rename detection should be enabled",
		alternates="renameDetection.log.enabled, log.renameDetection.enabled" )
class RenameDetectionEnabledProp extends PropDescBase
{
}
