package norterex;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Names the server of a hosting account by its host.
 */
final class RepoData {
    /** The host of the public GitHub server. */
    static final String PUBLIC_HOST = "github.com";

    private RepoData() {
    }

    /** The host in lower case without an "api." or "www." in front; the public server's when null. */
    @NotNull
    static String hostKey(@Nullable String host) {
        if (host == null || host.isBlank()) {
            return PUBLIC_HOST;
        }
        final String key = host.trim().toLowerCase(Locale.ROOT);
        return key.startsWith("api.") || key.startsWith("www.") ? key.substring(4) : key;
    }
}
