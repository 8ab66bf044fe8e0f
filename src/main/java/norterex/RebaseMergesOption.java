/*
 * Declares the boolean setting rebase.disableRebaseMerges, default false, with one alternate key;
 * RebaseHelper reads it once to turn off merge-preserving rebases.
 */
package norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;

@QPropDescB(key="rebase.disableRebaseMerges",
	def=false,
	alternates={"rebase.disablePreserveMerges"},
	desc="Set this option to `true` to skip `--rebase-merges` option even if NorteRex has detected that one of the commits to rebase is a merge commit."
)
class RebaseMergesOption extends PropDescBase {
}
