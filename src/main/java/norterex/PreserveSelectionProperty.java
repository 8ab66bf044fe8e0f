/*
 * Boolean property, default true, read when the model changes. When it is false and the model is
 * loaded, the refresh clears the selection instead of keeping it.
 */
package norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;

class PreserveSelectionProperty extends @QPropDescB(key = "log.commits.preserveSelectedCommitsAfterResettingFilter", def = true, needsRestart = false, desc = "By default, NorteRex will preserve the selected commit(s) after resetting the filter. In case of huge repositories, this may result in many commits becoming stored in memory. In this case, it may be better to set this property to `false`.") PropDescBase {
}
