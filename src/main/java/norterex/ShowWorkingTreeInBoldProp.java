/*
 * Declares the annotated property descriptor for drawing the Working Tree or Index node in bold.
 */
package norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;

class ShowWorkingTreeInBoldProp
	extends @QPropDescB(key = "log.graph.showWorkingTreeInBold", def = true, desc = "Defines whether in the Log the Working Tree (or Index) node is shown in bold.") PropDescBase
{
}
