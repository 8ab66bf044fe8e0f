/*
 * Registers the actions that manage the hosting accounts listed in hosting-providers.yml. Each
 * execution reads the entry list (one map per account) anew through a supplier, lets the user pick
 * or build one entry through dialogs, changes that map in place and writes the whole list back.
 * Add, Edit, Configure, Deactivate and Reactivate all run through the shared change and pick
 * helpers. Remove is written out separately. Refresh asks the chosen account's server for its
 * repositories on a background thread and shows the result or error through asyncExec.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;

/**
 * The Remote > Integrations menu: the hosting accounts of hosting-providers.yml are added, edited,
 * configured (their parameters), deactivated ("active: false", which the providers skip),
 * reactivated and removed there, and Refresh lists the repositories an account reads on its server.
 */
final class IntegrationMenuActions {
    /**
     * Key of the activity flag: an entry counts as inactive only when this value prints as
     * "false", so an absent key means active.
     */
    private static final String ACTIVE = "active";

    private IntegrationMenuActions() {
    }

    static void register(@NotNull BaseActionRegistry registry, @NotNull ActionContext context, @NotNull ActionDialogs dialogs) {
        final ServiceLocator services = context.getServiceLocator();
        final UiContext ui = context.getUiContext();
        // A supplier, not one instance, so each action builds the file wrapper from the settings
        // directory and providers current at that moment.
        final Supplier<HostingProvidersFile> file = () -> new HostingProvidersFile(
                services.getWindowManager().context.getApplication().getSettingsDir().resolve("hosting-providers.yml"), services.getHostingProviders());
        registry.register(ConfigKeys.INTEGRATION_ADD, edit(file, "Add Integration", false, dialogs, ui));
        registry.register(ConfigKeys.INTEGRATION_EDIT, edit(file, "Edit Integration", true, dialogs, ui));
        // Every entry is a candidate, and a single entry is taken without asking; a cancelled text
        // dialog returns null, so nothing is written.
        registry.register(ConfigKeys.INTEGRATION_CONFIGURE, change(file, "Configure Integration", entry -> true, false, dialogs, ui, entry -> {
            final String params = dialogs.askText("Configure Integration", "The account's parameters (key=value pairs separated by ';'):",
                    String.valueOf(entry.getOrDefault("params", "")), ui);
            if (params == null) {
                return false;
            }
            entry.put("params", params);
            return true;
        }));
        // Offered only for active entries; always is true, so even a single candidate must be
        // chosen explicitly before it is deactivated.
        registry.register(ConfigKeys.INTEGRATION_DEACTIVATE, change(file, "Deactivate Integration", entry -> !isInactive(entry), true, dialogs, ui,
                entry -> {
                    entry.put(ACTIVE, false);
                    return true;
                }));
        // Reactivation deletes the key instead of setting it to true; the file is written only
        // when a key was actually removed.
        registry.register(ConfigKeys.INTEGRATION_REACTIVATE, change(file, "Reactivate Integration", IntegrationMenuActions::isInactive, false, dialogs, ui,
                entry -> entry.remove(ACTIVE) != null));
        registry.register(ConfigKeys.INTEGRATION_REMOVE, new LoggingInit("Remove Integration") {
            @Override
            protected void execute() {
                try {
                    final List<Map<String, Object>> entries = file.get().read();
                    // Passing the full list twice makes every entry a candidate; always forces an
                    // explicit choice even when only one exists.
                    final Map<String, Object> entry = pick("Remove Integration", entries, entries, true, dialogs, ui);
                    if (entry != null) {
                        // The picked map is one of entries, so removal by equality takes out that
                        // entry (or the first entry equal to it).
                        entries.remove(entry);
                        file.get().write(entries);
                    }
                } catch (IOException e) {
                    dialogs.showError("Remove Integration", e.getMessage(), ui);
                }
            }
        });
        registry.register(ConfigKeys.INTEGRATION_REFRESH, new LoggingInit("Refresh Integration") {
            @Override
            protected void execute() {
                // Accounts come from the live providers rather than from the file, so the list
                // reflects what the providers currently serve.
                final List<ProjectSpec> accounts = services.getHostingProviders().getProjects();
                final List<String> labels = accounts.stream().map(account -> account.getName() + " " + url(account.getInfo())).toList();
                if (accounts.isEmpty()) {
                    dialogs.showMessage("Refresh Integration", "No integration is active.", ui);
                    return;
                }
                // A single account is used without a dialog; a cancelled choice gives a negative
                // index and ends the action.
                final int index = accounts.size() == 1 ? 0 : dialogs.choose("Refresh Integration", "Account:", labels, 0, ui);
                if (index < 0) {
                    return;
                }
                final ProjectInfo info = accounts.get(index).getInfo();
                // The server query runs off the UI thread; both the repository list and a
                // GitException are passed back through asyncExec to show their dialog.
                new Thread(() -> {
                    try {
                        final List<String> names = repositories(info);
                        ApplicationThread.asyncExec(() -> dialogs.choose("Repositories", "The repositories of " + labels.get(index) + ":", names, -1, ui));
                    } catch (GitException e) {
                        ApplicationThread.asyncExec(() -> dialogs.showError("Refresh Integration", e.getMessage(), ui));
                    }
                }, "Refresh Integration").start();
            }
        });
    }

    /** Add (a new entry) or Edit (the chosen entry): provider type, server URL, token and user. */
    @NotNull
    private static LoggingInit edit(@NotNull Supplier<HostingProvidersFile> file, @NotNull String title, boolean existing, @NotNull ActionDialogs dialogs,
                                    @NotNull UiContext ui) {
        // Add passes no filter, so change starts from a fresh empty map and appends it; Edit
        // offers every entry and always asks.
        return change(file, title, existing ? entry -> true : null, false, dialogs, ui, entry -> {
            final List<String> types = HostingProviders.getAll().stream().map(HostingProvider::getId).toList();
            // Preselects the entry's type, or its name when it has no type key; a type not in the
            // list gives -1, which Math.max clamps to the first provider.
            final int type = dialogs.choose(title, "Provider:", types, Math.max(0, types.indexOf(String.valueOf(entry.getOrDefault("type", entry.get("name"))))), ui);
            if (type < 0) {
                return false;
            }
            final Map<String, String> params = parse(String.valueOf(entry.getOrDefault("params", "")));
            // Asks for url, token and user in that order; Cancel on any of them aborts the whole
            // edit unwritten, and a blank answer drops that key.
            for (String key : List.of("url", "token", "user")) {
                final String value = dialogs.askText(key.equals("url") ? "Server URL" : key.equals("token") ? "Token" : "User",
                        key.equals("url") ? "The server's API URL (empty: the public server):" : "The account's " + key + ":", params.getOrDefault(key, ""), ui);
                if (value == null) {
                    return false;
                }
                if (value.isBlank()) {
                    params.remove(key);
                } else {
                    params.put(key, value.trim());
                }
            }
            // the type is the entry's name unless the entry names it apart
            entry.put(entry.containsKey("type") ? "type" : "name", types.get(type));
            entry.put("protocol", params.getOrDefault("url", "https").startsWith("http:") ? "http" : "https");
            // Rejoined with ';' and no spaces, e.g. url=x and user=y become "url=x;user=y"; keys
            // keep parse's order, with newly added keys at the end.
            entry.put("params", String.join(";", params.entrySet().stream().map(pair -> pair.getKey() + "=" + pair.getValue()).toList()));
            return true;
        });
    }

    /**
     * Changes the entry chosen among those the filter takes (a new entry when there is no
     * filter) and writes the file when the change says so.
     */
    @NotNull
    private static LoggingInit change(@NotNull Supplier<HostingProvidersFile> file, @NotNull String title, @Nullable Predicate<Map<String, Object>> filter,
                                      boolean always, @NotNull ActionDialogs dialogs, @NotNull UiContext ui,
                                      @NotNull Predicate<Map<String, Object>> change) {
        return new LoggingInit(title) {
            @Override
            protected void execute() {
                try {
                    // Read at each execution, so changes made to the file between actions are
                    // picked up.
                    final List<Map<String, Object>> entries = file.get().read();
                    final Map<String, Object> entry = filter == null ? new LinkedHashMap<>()
                            : pick(title, entries, entries.stream().filter(filter).toList(), always, dialogs, ui);
                    // The change returns false on cancel or when it changed nothing, which leaves
                    // the file as it was.
                    if (entry != null && change.test(entry)) {
                        // A new entry from Add is not yet in the list and is appended; an edited
                        // entry is already there, so only the list is rewritten.
                        if (!entries.contains(entry)) {
                            entries.add(entry);
                        }
                        file.get().write(entries);
                    }
                } catch (IOException e) {
                    dialogs.showError(title, e.getMessage(), ui);
                }
            }
        };
    }

    /** The entry chosen among the candidates (the only one without asking unless always), null when none or cancelled. */
    @Nullable
    private static Map<String, Object> pick(@NotNull String title, @NotNull List<Map<String, Object>> entries, @NotNull List<Map<String, Object>> candidates,
                                            boolean always, @NotNull ActionDialogs dialogs, @NotNull UiContext ui) {
        // The two messages tell an empty file apart from a file whose entries the filter rejects.
        if (candidates.isEmpty()) {
            dialogs.showMessage(title, entries.isEmpty() ? "No integration is configured." : "No integration applies.", ui);
            return null;
        }
        if (candidates.size() == 1 && !always) {
            return candidates.get(0);
        }
        final List<String> labels = candidates.stream().map(entry -> entry.get("name") + " " + parse(String.valueOf(entry.getOrDefault("params", ""))).getOrDefault("url", "")
                + (isInactive(entry) ? " (inactive)" : "")).toList();
        final int index = dialogs.choose(title, "Account:", labels, 0, ui);
        return index >= 0 ? candidates.get(index) : null;
    }

    private static boolean isInactive(@NotNull Map<String, Object> entry) {
        // String.valueOf makes a Boolean false and the string "false" alike; a missing key gives
        // "null", which counts as active.
        return "false".equals(String.valueOf(entry.get(ACTIVE)));
    }

    @NotNull
    private static Map<String, String> parse(@NotNull String params) {
        final Map<String, String> values = new LinkedHashMap<>();
        // Pairs without '=' or beginning with '=' are dropped; the value keeps any later '=', so
        // "url=a=b; token = t" gives url "a=b" and token "t", and a repeated key keeps its last
        // value.
        for (String pair : params.split(";")) {
            if (pair.indexOf('=') > 0) {
                values.put(pair.substring(0, pair.indexOf('=')).trim(), pair.substring(pair.indexOf('=') + 1).trim());
            }
        }
        return values;
    }

    @NotNull
    private static String url(@NotNull ProjectInfo info) {
        return info.getParameter("url") != null ? info.getParameter("url") : "";
    }

    /** The repositories ("owner/name") the account reads on its server, through its provider's API. */
    @NotNull
    static List<String> repositories(@NotNull ProjectInfo info) throws GitException {
        final String url = info.getParameter("url");
        final String token = info.getParameter("token");
        final String host = info.getParameter("host");
        final List<String> names = new ArrayList<>();
        // Type ids map to enum constants by upper-casing and turning '-' into '_'; an id with no
        // matching constant makes valueOf throw IllegalArgumentException.
        switch (HostingProvider.valueOf(info.getType().toUpperCase().replace('-', '_'))) {
            case GITHUB -> {
                final RemoteUrl api = RemoteUrl.parse(url != null ? url : host == null ? Defaults.get(GitHubRepoFactory.API_URL_KEY, "https://api.github.com")
                        : "https://" + host + "/api/v3");
                // Names are added only when the response is a JSON array; any other response
                // leaves the list empty.
                if (new GitHubApi(api, api, token, null).send("GET", "user/repos", null) instanceof JSONArray repositories) {
                    repositories.forEach(repository -> names.add(BitbucketApi.string(repository, "full_name")));
                }
            }
            case GITLAB -> {
                // Uses the host's key when a host is given, otherwise the public host; the user is
                // passed as text, "null" when the parameter is absent.
                final RemoteRepo account = new RemoteRepo(host != null ? RepoData.hostKey(host) : AccountSet.PUBLIC_HOST, url != null ? RemoteUrl.parse(url) : null,
                        token, String.valueOf(info.getParameter("user")));
                if (new HttpClientPool().send(account, "GET", "projects?membership=true", null) instanceof JSONArray projects) {
                    projects.forEach(project -> names.add(BitbucketApi.string(project, "path_with_namespace")));
                }
            }
            // With no url the configured Bitbucket API address is used, falling back to the public
            // one, and the member repositories are listed.
            case BITBUCKET -> new BitbucketApi(url != null ? url : Defaults.get(BitbucketConfigs.API_URL_KEY, "https://api.bitbucket.org"), token)
                    .getValues("/2.0/repositories?role=member").forEach(repository -> names.add(BitbucketApi.string(repository, "full_name")));
            // Any other provider type reads /rest/api/1.0/repos from the given url; a repository
            // without a project key is listed by its slug alone.
            default -> new BitbucketApi(String.valueOf(url), token).getValues("/rest/api/1.0/repos").forEach(repository -> {
                final String project = BitbucketApi.string(repository, "project", "key");
                names.add((project != null ? project + "/" : "") + BitbucketApi.string(repository, "slug"));
            });
        }
        return names;
    }
}
