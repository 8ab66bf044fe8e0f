package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The hosting provider integrations the user has configured, each entry named by the id of its
 * {@link HostingProvider}.
 */
public final class HostingProviders {
    private volatile List<ConfigEntry> entries;

    public HostingProviders(@NotNull List<ConfigEntry> entries) {
        this.entries = entries;
    }

    @NotNull
    public List<ConfigEntry> getEntries() {
        return entries;
    }

    /** The entries read again from hosting-providers.yml after it was written. */
    void setEntries(@NotNull List<ConfigEntry> entries) {
        this.entries = entries;
    }

    /**
     * The accounts of the entries: each entry's name, type (its name when none), protocol, params
     * and label; an entry the specification rejects is logged and left out, a deactivated one
     * ("active: false") is skipped.
     */
    @NotNull
    public List<ProjectSpec> getProjects() {
        final List<ProjectSpec> projects = new ArrayList<>();
        for (ConfigEntry entry : entries) {
            final String name = entry.getName();
            final String type = entry.string("type");
            if ("false".equals(entry.string("active"))) {
                continue;
            }
            try {
                projects.add(new ProjectSpec(String.valueOf(name), type != null ? type : String.valueOf(name), entry.string("protocol"), entry.string("params"), entry.string("label")));
            } catch (ProjectSpecException e) {
                LogFactory.getLogger("norterex.hosting").warn("hosting-providers.yml, " + name + ": " + e.getMessage());
            }
        }
        return projects;
    }

    /**
     * Every provider the program can integrate with, configured or not.
     */
    @NotNull
    public static List<HostingProvider> getAll() {
        return Arrays.asList(HostingProvider.values());
    }
}
