/*
 * Property descriptor for the header separator option, which CommitDetailsView instantiates for
 * its headerValueSeparator field.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.PropDescBaseString;

class HeaderValueSeparatorOption
		extends @QPropDescS(
			key = "log.details.headerValueSeparator",
			def = "\n",
			needsRestart = false,
			desc = "This option defined how the header values of the selected commit (author, committer, parents, children) are separated."
		) PropDescBaseString {
}
