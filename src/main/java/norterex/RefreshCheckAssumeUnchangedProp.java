/*
 * Declares the boolean option refresh.checkAssumeUnchangedFiles, default true. The annotation
 * carries all of it, and the class body is empty.
 */
package norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;

@QPropDescB (
		key = "refresh.checkAssumeUnchangedFiles",
		def = true,
		desc =
"By default, NorteRex will check whether 'assume-unchanged' files are really " +
		"unchanged or not. To disable this check, set the option to `false`." )
class RefreshCheckAssumeUnchangedProp extends PropDescBase
{
}
