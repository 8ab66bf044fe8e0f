/*
 * Declares the annotated property descriptor for auto-selecting the Working Tree, Index or HEAD
 * node, changeable without a restart.
 */
package norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;

class WorkingTreeAutoSelectionProp
	extends @QPropDescB(key = "log.graph.workingTreeAutoSelection", def = true, needsRestart = false, desc = "Defines whether the Working Tree, Index or HEAD node should be auto-selected in certain cases.") PropDescBase
{
}
