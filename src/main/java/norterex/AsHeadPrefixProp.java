/*
 * Describes the string property branches.asHeadPrefix, whose default marker goes before refs at
 * HEAD's commit.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.PropDescBaseString;

class AsHeadPrefixProp extends @QPropDescS(key = "branches.asHeadPrefix", def = "▷ ", desc = "This prefix is shown for refs that point at the same commit as HEAD. Set to empty to not show it.") PropDescBaseString {
}
