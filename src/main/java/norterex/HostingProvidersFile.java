package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The "providers" list of hosting-providers.yml in the settings directory, read as maps of their
 * keys (name, type, protocol, params, label, active) and written back; once written, the accounts
 * the providers connect with are read again from it.
 */
final class HostingProvidersFile {
    private final @NotNull Path file;
    private final @NotNull HostingProviders accounts;

    HostingProvidersFile(@NotNull Path file, @NotNull HostingProviders accounts) {
        this.file = file;
        this.accounts = accounts;
    }

    /** The entries of the file, none when it is missing. */
    @SuppressWarnings("unchecked")
    @NotNull
    List<Map<String, Object>> read() throws IOException {
        final List<Map<String, Object>> entries = new ArrayList<>();
        if (YamlMerger.read(file).get("providers") instanceof List<?> providers) {
            for (Object provider : providers) {
                if (provider instanceof Map<?, ?> values) {
                    entries.add(new LinkedHashMap<>((Map<String, Object>) values));
                }
            }
        }
        return entries;
    }

    /** Writes the entries as the file's providers; the accounts act on them at once. */
    void write(@NotNull List<Map<String, Object>> entries) {
        final YamlBuilder builder = YamlBuilder.create();
        builder.getContent().put("providers", entries);
        YamlMerger.write(builder, file);
        accounts.setEntries(entries.stream().map(ConfigEntry::new).toList());
    }
}
