package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where the update check asks for newer versions: the Defaults key updateServerUrl.
 */
public final class UpdateSettings {
    public static final UpdateSettings DEFAULT = new UpdateSettings(Defaults.getString("updateServerUrl", "https://www.examplesoft.example/norterex/updates"));

    private final String serverUrl;

    public UpdateSettings(@NotNull String serverUrl) {
        this.serverUrl = serverUrl;
    }

    @NotNull
    public String getServerUrl() {
        return serverUrl;
    }
}
