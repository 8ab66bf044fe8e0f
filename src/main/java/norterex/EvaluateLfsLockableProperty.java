/*
 * Declares the boolean setting status.evaluateLfsLockableState, off by default and applied without
 * a restart, which turns on evaluating the Git LFS lockable state.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

class EvaluateLfsLockableProperty
  extends com.miratra.q.core.prop.@QPropDescB(
    key = "status.evaluateLfsLockableState",
    def = false,
    needsRestart = false,
    desc =
            "To evaluate and display Git-LFS 'lockable' state, set this property to `true`."
                    + " This may result in significantly slower refreshing, though, depening on the size of your `.gitattributes` files."
) PropDescBase {
}
