package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The file filter in force for working tree listings. No filter is registered in this build, so
 * every file passes.
 */
final class FilterRegistry
{
    private static final FileFilter ALL = (path, head, isDirectory) -> true;

    private FilterRegistry()
    {
    }

    /**
     * The JIRA issue the repository's config names in "jira.issue", on the server of "jira.url" or
     * else of the norterex.jira.url setting; get() gives null when no issue or server is named.
     */
    @NotNull
    static java.util.function.Supplier<JiraRef> forSettings(@NotNull RepoConfigData settings)
    {
        return () -> {
            final String issue = settings.getString("jira", null, "issue");
            String url = settings.getString("jira", null, "url");
            if (url == null) {
                url = Defaults.getProperty("jira.url", null);
            }
            return issue != null && url != null ? new JiraRef(issue, url) : null;
        };
    }

    @NotNull
    static FileFilter getCurrent()
    {
        return ALL;
    }
}
