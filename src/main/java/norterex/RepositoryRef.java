package norterex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A repository named by owner and name (as a hosting provider names it), with the yes/no flags
 * stored for it, e.g. a "don't show again" choice.
 */
public final class RepositoryRef implements HostingRepository, RepoSupport {
    private final String owner;
    private final String name;
    private final Map<String, Boolean> flags = new ConcurrentHashMap<>();

    public RepositoryRef(@Nullable String owner, @NotNull String name) {
        this.owner = owner;
        this.name = name;
    }

    @Nullable
    public String getOwner() {
        return owner;
    }

    @NotNull
    public String getName() {
        return name;
    }

    /**
     * The flag under key, or def when it was never set.
     */
    public boolean isFlag(@NotNull String key, boolean def) {
        return flags.getOrDefault(key, def);
    }

    public void setFlag(@NotNull String key, boolean value) {
        flags.put(key, value);
    }

    @Override
    public String toString() {
        return owner != null ? owner + "/" + name : name;
    }
}
