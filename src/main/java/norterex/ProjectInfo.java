package norterex;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a project specification (an account entry of hosting-providers.yml) connects to: the kind of
 * hosting server (a {@link HostingProvider} id), the protocol of its API and the parameters ("key=value" pairs separated by ';',
 * e.g. "url=...;token=...").
 */
public final class ProjectInfo {
    private final String type;
    private final String protocol;
    private final Map<String, String> parameters;

    private ProjectInfo(@NotNull String type, @NotNull String protocol, @NotNull Map<String, String> parameters) {
        this.type = type;
        this.protocol = protocol;
        this.parameters = parameters;
    }

    /**
     * The info of a specification; an unknown type or protocol (https when none) or a parameter
     * without "=" is rejected.
     */
    @NotNull
    public static ProjectInfo create(@NotNull String type, @Nullable String protocol, @Nullable String params) throws ProjectSpecException {
        final List<String> types = HostingProviders.getAll().stream().map(HostingProvider::getId).toList();
        if (!types.contains(type)) {
            throw new ProjectSpecException("Unknown project type '" + type + "', expected one of " + types + ".");
        }
        final String scheme = protocol != null ? protocol : "https";
        if (!scheme.equals("https") && !scheme.equals("http")) {
            throw new ProjectSpecException("Unknown protocol '" + scheme + "' for " + type + ".");
        }
        final Map<String, String> parameters = new LinkedHashMap<>();
        if (params != null) {
            for (String pair : params.split(";")) {
                if (pair.isBlank()) {
                    continue;
                }
                final int separator = pair.indexOf('=');
                if (separator <= 0) {
                    throw new ProjectSpecException("Invalid parameter '" + pair + "': expected key=value.");
                }
                parameters.put(pair.substring(0, separator).trim(), pair.substring(separator + 1).trim());
            }
        }
        return new ProjectInfo(type, scheme, Collections.unmodifiableMap(parameters));
    }

    @NotNull
    public String getType() {
        return type;
    }

    @NotNull
    public String getProtocol() {
        return protocol;
    }

    @Nullable
    public String getParameter(@NotNull String key) {
        return parameters.get(key);
    }
}
