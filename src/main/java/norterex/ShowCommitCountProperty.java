/*
 * Boolean property, default false. When it is true and no load text applies, bindProgress appends
 * the selected commit count to the title.
 */
package norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;

class ShowCommitCountProperty extends @QPropDescB(key = "log.commits.showCommitCountInTabTitle", def = false, needsRestart = false, desc = "To see the loaded commit count in the Log's Commit tab title, set this property to `true`.") PropDescBase {
}
