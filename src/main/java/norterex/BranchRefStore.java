package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The git-svn refs of a repository, read once: for each ref with SVN metadata, its SVN side
 * (URL and revision), the svn-remote whose URL holds it and the ref it tracks. Refs that no
 * svn-remote holds are left out.
 */
public final class BranchRefStore {

    private final Map<RefPath, SvnRefValue> values;
    private final Map<RefPath, RemoteName> targets;
    private final Map<RefPath, RefPath> tracking;

    private BranchRefStore(Map<RefPath, SvnRefValue> values, Map<RefPath, RemoteName> targets, Map<RefPath, RefPath> tracking) {
        this.values = values;
        this.targets = targets;
        this.tracking = tracking;
    }

    @NotNull
    public static BranchRefStore empty() {
        return new BranchRefStore(Collections.emptyMap(), Collections.emptyMap(), Collections.emptyMap());
    }

    @NotNull
    public static BranchRefStore load(@NotNull GitSvnRepository repository) {
        final Map<RefPath, SvnRefValue> values = new HashMap<>();
        final Map<RefPath, RemoteName> targets = new HashMap<>();
        final Map<RefPath, RefPath> tracking = new HashMap<>();
        for (final RefPath key : (Iterable<RefPath>) repository.getSvnRefs()) {
            final SvnRefValue value = repository.findSvnRefInfo(key);
            if (value == null) {
                continue;
            }
            // The ref belongs to the svn-remote with the longest URL that its own URL starts with.
            final String url = value.url().toString();
            RemoteSpec best = null;
            for (final RemoteSpec remote : repository.getRemotes().getEntries()) {
                final String remoteUrl = remote.getUrl().toString();
                if ((url.equals(remoteUrl) || url.startsWith(remoteUrl + "/"))
                    && (best == null || remoteUrl.length() > best.getUrl().toString().length())) {
                    best = remote;
                }
            }
            // Refs that no svn-remote holds are left out.
            if (best == null) {
                continue;
            }
            values.put(key, value);
            targets.put(key, best.getId());
            final RefPath tracked = repository.findSvnRef(key);
            if (tracked != null) {
                tracking.put(key, tracked);
            }
        }
        return new BranchRefStore(values, targets, tracking);
    }

    /**
     * The refs with SVN metadata; with copy, a set the caller may change.
     */
    @NotNull
    public Set<RefPath> getKeys(boolean copy) {
        return copy ? new HashSet<>(values.keySet()) : Collections.unmodifiableSet(values.keySet());
    }

    /** The svn-remote of the ref, or null if the ref is not in the store. */
    @Nullable
    public RemoteName getTarget(@NotNull RefPath key) {
        return targets.get(key);
    }

    /** The SVN side of the ref, or null if the ref has no SVN metadata. */
    @Nullable
    public SvnRefValue getValue(@NotNull RefPath key) {
        return values.get(key);
    }

    public boolean hasTracking(@NotNull RefPath key) {
        return tracking.containsKey(key);
    }

    @Nullable
    public RefPath getTrackingKey(@NotNull RefPath key) {
        return tracking.get(key);
    }
}
