package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Enters licences: checks and stores a licence text, asks the licence server for a
 * non-commercial licence, and makes the licence dialog.
 */
public final class LicenseManager {
    private final String serverUrl;
    private final LicenseSource source;
    private final LicenseTier tier;
    private final NetworkSettings networkSettings;
    private final ProxyConfig proxyConfig;
    private final LicenseGate gate;

    public LicenseManager(@NotNull String serverUrl, @NotNull LicenseSource source, @NotNull LicenseTier tier, @NotNull NetworkSettings networkSettings, @NotNull Options options, @NotNull ProxyConfig proxyConfig, @NotNull LicenseGate setupGate, @NotNull AppEnv env, @NotNull LicenseGate gate) {
        this.serverUrl = serverUrl;
        this.source = source;
        this.tier = tier;
        this.networkSettings = networkSettings;
        this.proxyConfig = proxyConfig;
        this.gate = gate;
    }

    /**
     * Stores the licence if it verifies. Returns null on success, else the reason it was refused.
     * With online set, a licence read from the server is meant; the check is the same.
     */
    @Nullable
    public String applyLicense(@NotNull byte[] licenseData, boolean online) {
        try {
            source.store(licenseData);
            return null;
        } catch (LicenseException | IOException e) {
            return e.getMessage();
        }
    }

    /**
     * Asks the licence server for a non-commercial licence for name and email; a licence in the
     * answer is applied. Returns null on success, else the server's or the connection's message.
     */
    @Nullable
    public String requestLicense(@NotNull String name, @NotNull String email) {
        final String url = serverUrl + (serverUrl.contains("?") ? "&" : "?") + "name=" + URLEncoder.encode(name, StandardCharsets.UTF_8) + "&email=" + URLEncoder.encode(email, StandardCharsets.UTF_8);
        try {
            final URI uri = URI.create(url);
            final HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection(proxyConfig.select(uri));
            connection.setConnectTimeout(networkSettings.getConnectTimeoutMillis());
            connection.setReadTimeout(networkSettings.getConnectTimeoutMillis());
            final int code = connection.getResponseCode();
            try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                final byte[] body = in != null ? in.readAllBytes() : new byte[0];
                if (code != HttpURLConnection.HTTP_OK) {
                    final String message = new String(body, StandardCharsets.UTF_8).trim();
                    return message.isEmpty() ? "The license server refused the request (" + code + ")." : message;
                }
                return applyLicense(body, true);
            }
        } catch (IOException | IllegalArgumentException e) {
            return "The license server could not be reached: " + e.getMessage();
        }
    }

    /**
     * The licence dialog for a status that needs setup.
     */
    @NotNull
    public SetupTask create(@NotNull LicenseStatus status, @Nullable String email, @NotNull UiContext uiContext) {
        return new SetupTask(this, "License", describe(status), email);
    }

    /**
     * The stored activation state (first start, activation, end date).
     */
    @NotNull
    public LicenseTier getTier() {
        return tier;
    }

    @NotNull
    public LicenseInfo getLicenseInfo() {
        return source.getLicense();
    }

    @NotNull
    public LicenseStatus getStatus() {
        return gate.validate();
    }

    @NotNull
    static String describe(@NotNull LicenseStatus status) {
        return switch (status) {
            case VALID -> "The license is valid.";
            case MISSING -> "No license has been entered yet.";
            case INVALID -> "The stored license is not valid.";
            case EXPIRED -> "The stored license has expired.";
        };
    }
}
