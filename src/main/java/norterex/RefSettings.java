package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The settings of one configured remote ("remote.NAME.*" in the Git config): URL, push URL,
 * fetch and push ref specs, mirror flag and the norterex id stored with it.
 */
public final class RefSettings implements BranchSource {

    private final String name;
    private final RemoteUrl url;
    @Nullable
    private final RemoteUrl pushUrl;
    private final List fetchSpecs;
    private final List pushSpecs;
    private final boolean mirror;
    @Nullable
    private final String id;

    public RefSettings(@NotNull String name, @NotNull RemoteUrl url, @Nullable RemoteUrl pushUrl, @NotNull List fetchSpecs,
                       @NotNull List pushSpecs, boolean mirror, @Nullable String id) {
        this.name = name;
        this.url = url;
        this.pushUrl = pushUrl;
        this.fetchSpecs = Collections.unmodifiableList(fetchSpecs);
        this.pushSpecs = Collections.unmodifiableList(pushSpecs);
        this.mirror = mirror;
        this.id = id;
    }

    /** Returns the remote's name, e.g. "origin". */
    @NotNull
    public String getName() {
        return this.name;
    }

    @NotNull
    public String getRemoteName() {
        return this.name;
    }

    @NotNull
    public RemoteName getRemoteRefName() {
        return new RemoteName(this.name);
    }

    @NotNull
    public RemoteUrl getUrl() {
        return this.url;
    }

    /** Returns the push URL, or the URL when no push URL is configured. */
    @NotNull
    public RemoteUrl getPushUrl() {
        return this.pushUrl != null ? this.pushUrl : this.url;
    }

    /** Returns the fetch ref specs ({@link RefSpecPair}s). */
    @NotNull
    public List getFetchSpecs() {
        return this.fetchSpecs;
    }

    /** Returns the push ref specs ({@link RefSpecPair}s). */
    @NotNull
    public List getPushSpecs() {
        return this.pushSpecs;
    }

    public boolean isMirror() {
        return this.mirror;
    }

    /** Returns the norterex id of the remote, or null if none is stored. */
    @Nullable
    public String getId() {
        return this.id;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
