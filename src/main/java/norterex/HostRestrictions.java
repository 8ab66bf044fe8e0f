package norterex;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hosts the program must not connect to, listed comma-separated in the setting
 * "connection.blockedHosts" (none by default).
 */
public final class HostRestrictions {
    private HostRestrictions() {
    }

    /**
     * Null when the host may be contacted; otherwise a title and a message explaining the refusal.
     */
    @Nullable
    public static Pair2<String, String> checkHost(@Nullable String host) {
        if (host == null) {
            return null;
        }
        String blocked = Defaults.getString("connection.blockedHosts", "");
        for (String entry : blocked.split(",")) {
            if (!entry.isBlank() && entry.trim().toLowerCase(Locale.ROOT).equals(host.toLowerCase(Locale.ROOT))) {
                return new Pair2<>("Connection to " + host + " refused.", "The host is listed in the setting connection.blockedHosts.");
            }
        }
        return null;
    }
}
