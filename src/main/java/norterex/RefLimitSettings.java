/*
 * Integer property for the ref count above which a performance notice appears, bounded from 100 to
 * 100000 with 3000 as default.
 */
package norterex;

import com.miratra.q.core.prop.PropDescBaseInt;
import com.miratra.q.core.prop.QPropDescI;

class RefLimitSettings extends @QPropDescI(key = "branches.performanceWarningLimit", min = 100, max = 100000, def = 3000, desc =
	"If the ref count exceeds this limit a notification is shown about too many refs possibly causing performance problems.") PropDescBaseInt {
}
