package norterex;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The hosting provider integrations the user has configured, each entry named by the id of its
 * {@link HostingProvider}.
 */
public final class HostingProviders {
    private final List<ConfigEntry> entries;

    public HostingProviders(@NotNull List<ConfigEntry> entries) {
        this.entries = entries;
    }

    @NotNull
    public List<ConfigEntry> getEntries() {
        return entries;
    }

    /**
     * Every provider the program can integrate with, configured or not.
     */
    @NotNull
    public static List<HostingProvider> getAll() {
        return Arrays.asList(HostingProvider.values());
    }
}
