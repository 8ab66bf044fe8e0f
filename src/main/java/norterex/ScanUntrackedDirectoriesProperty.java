package norterex;

import com.miratra.q.core.prop.QPropDescB;

/**
 * Defaults to true. A change takes effect without a restart.
 */
class ScanUntrackedDirectoriesProperty
  extends com.miratra.q.core.prop.@QPropDescB(
    key = "status.scanUntrackedDirectories",
    def = true,
    needsRestart = false,
    desc =
            "Set to 'false' to not scan into untracked directories."
) PropDescBase {
}
