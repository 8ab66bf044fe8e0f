package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The tracking entries the branches view shows: the branches of each remote and, if asked, of
 * each remote-tracking ref.
 */
final class BranchTracking {
    private BranchTracking() {
    }

    @NotNull
    static List<RefLink> load(@NotNull RemoteTracking remoteSettings, boolean includeRemoteTrackingRefs) {
        List<RefLink> entries = new ArrayList<>();
        for (RefSettings remote : remoteSettings.getRemotes()) {
            entries.addAll(remoteSettings.getBranchesFor(remote));
        }
        if (includeRemoteTrackingRefs) {
            for (Object ref : remoteSettings.getRemoteTrackingRefs()) {
                entries.addAll(remoteSettings.getBranchesFor((BranchSource)ref));
            }
        }
        return entries;
    }
}
