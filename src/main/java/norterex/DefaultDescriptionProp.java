/*
 * Declares the string setting that supplies the default description CommitSelectionView shows for
 * a single commit selection.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.PropDescBaseString;

class DefaultDescriptionProp extends @QPropDescS(key = "log.changes.defaultDescription", needsRestart = false, desc = "This text is used as a default description for a single commit selection.", suggestions = "Before vs. After") PropDescBaseString
{
}
