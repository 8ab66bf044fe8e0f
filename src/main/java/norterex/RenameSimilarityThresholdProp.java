/*
 * Declares the integer option renameDetection.similarityThreshold, bounded from -1 to 100. Its
 * default is -1, so the internal default applies unless the option is set.
 */
package norterex;

import com.miratra.q.core.prop.PropDescBaseInt;
import com.miratra.q.core.prop.QPropDescI;

@QPropDescI( key="renameDetection.similarityThreshold", min=-1, max=100, def=-1, needsRestart=false,
		desc="Specifies the minimum required score for two files being considered as renamed:\n" +
				"# `-1` denotes the internal default\n" +
				"# `0` will match additions\\/removals regardless of their content\n" +
				"# `100` will only detect exact matches" )
class RenameSimilarityThresholdProp extends PropDescBaseInt
{
}
