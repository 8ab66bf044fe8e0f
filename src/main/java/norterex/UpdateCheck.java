package norterex;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import com.miratra.norterex.RemoteVersionCheckerOptions;

/**
 * The update check: asks the update server for versions newer than this one and, when there
 * are some, is the dialog that lists them.
 */
public final class UpdateCheck extends AbstractDialog {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.update");

    private UpdateCheck(@NotNull String versions, @NotNull UiContext uiContext) {
        super(0, "New Version Available", "A newer version of " + ProductInfo.getName() + " is available: " + versions, null, null, uiContext);
    }

    /**
     * Sends info and environment as query parameters to the server; null when the server knows
     * no newer version or cannot be reached.
     */
    @Nullable
    public static UpdateCheck create(@NotNull Map<String, String> info, @NotNull UpdateSettings settings, @NotNull Map<String, String> environment, @NotNull RemoteVersionCheckerOptions checkerOptions, @NotNull Options options, @NotNull UiContext uiContext) {
        try {
            return query(info, settings, environment, uiContext);
        } catch (IOException | ParseException | ClassCastException e) {
            LOG.warn("update check failed", e);
            return null;
        }
    }

    /**
     * Same as create, but a failed check (the server cannot be reached, or its answer is not the
     * JSON object of its versions) throws.
     */
    @Nullable
    public static UpdateCheck query(@NotNull Map<String, String> info, @NotNull UpdateSettings settings, @NotNull Map<String, String> environment,
                                    @NotNull UiContext uiContext) throws IOException, ParseException {
        final StringBuilder url = new StringBuilder(settings.getServerUrl());
        char separator = url.indexOf("?") < 0 ? '?' : '&';
        for (Map<String, String> map : new Map[] {info, environment}) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                url.append(separator).append(entry.getKey()).append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), StandardCharsets.UTF_8));
                separator = '&';
            }
        }
        try (InputStreamReader reader = new InputStreamReader(URI.create(url.toString()).toURL().openStream(), StandardCharsets.UTF_8)) {
            final JSONArray versions = (JSONArray) ((JSONObject) new JSONParser().parse(reader)).get("versions");
            if (versions == null || versions.isEmpty()) {
                return null;
            }
            final StringBuilder names = new StringBuilder();
            for (Object version : versions) {
                names.append(names.length() > 0 ? ", " : "").append(version);
            }
            return new UpdateCheck(names.toString(), uiContext);
        }
    }

    @Override
    protected Button createButtons(@NotNull DialogComposite parent, @NotNull DialogLayout layout) {
        return addButton("Close", OK, ButtonRole.CANCEL, parent, layout);
    }
}
