package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The JIRA issue a repository works on: its key and the address of the JIRA server.
 */
public record JiraRef(@NotNull String key, @NotNull String url) {

    @NotNull
    public String getKey() {
        return key;
    }

    @NotNull
    public String getUrl() {
        return url;
    }
}
