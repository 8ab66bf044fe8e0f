/*
 * Describes the string property branches.asHeadSuffix, which declares no default, for text after
 * refs at HEAD's commit.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.PropDescBaseString;

class AsHeadSuffixProp extends @QPropDescS(key = "branches.asHeadSuffix", desc = "This suffix is shown for refs that point at the same commit as HEAD. Set to empty to not show it.") PropDescBaseString {
}
