/*
 * Declares the boolean setting, off by default and needing no restart, that makes
 * RemoteTracking.resolvePushTarget stop collecting push targets after the first push spec that
 * matches.
 */
package norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;

class PushTargetOption extends @QPropDescB(
  key = "core.push.onlyToFirstMatchingTarget",
  def = false,
  needsRestart = false,
  desc =
    "By default, NorteRex will push to all branches which have been declared by (multiple) `remote.<name>.push` declarations (like command line Git does). " +
      "To make NorteRex stop after pushing to the first branch, set this option to `true`.",
  alternates = {"push.onlyToFirstMatchingTarget"}) PropDescBase {}
