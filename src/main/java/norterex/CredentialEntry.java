package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stored credentials for a server (credentials.yml entry of type "credential").
 */
public class CredentialEntry extends ConfigEntry {
    public CredentialEntry(@NotNull Map<String, Object> values) {
        super(values);
    }

    @Nullable
    public String getServerUrl() {
        return string("url");
    }

    @Nullable
    public String getHost() {
        return string("host");
    }

    /**
     * The hosting provider these credentials belong to; null for plain server credentials.
     */
    @Nullable
    public String getHostingProvider() {
        return string("hostingProvider");
    }

    public boolean hasPassword() {
        return values.get("password") != null;
    }

    /**
     * Kept for the running session only, never written.
     */
    public boolean isTemporary() {
        return Boolean.TRUE.equals(values.get("temporary"));
    }
}
