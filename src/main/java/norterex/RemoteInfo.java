package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The kind of a hosting provider (GitHub, GitLab, ...): its display name.
 */
public interface RemoteInfo {
    @NotNull
    String getName();
}
