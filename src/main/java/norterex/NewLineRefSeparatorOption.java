/*
 * Property descriptor for the boolean ref-separator option, which CommitDetailsView instantiates
 * for its useNewLineRefSeparator field.
 */
package norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;

class NewLineRefSeparatorOption
		extends @QPropDescB(
			key = "log.details.useNewLineAsRefSeparator",
			def = false,
			desc = "If set to `true` new-lines are used instead of commas to separate refs in the Log's Details view."
		) PropDescBase {
}
