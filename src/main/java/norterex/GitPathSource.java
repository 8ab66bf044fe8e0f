package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The home directory git processes get as HOME, from the system property "executable.home"
 * (MSys syntax such as $USERPROFILE allowed); null when unset.
 */
public final class GitPathSource {
    @Nullable
    public String getPath() {
        String value = System.getProperty("executable.home");
        return value == null || value.isBlank() ? null : value;
    }
}
