package com.miratra.norterex;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

import com.miratra.sc.application.AppDirectories;

import norterex.ConfigEntry;
import norterex.PasswordStore;
import norterex.ConfigFile;
import norterex.CredentialEntry;
import norterex.LicenseSource;
import norterex.RemoteUrlEntry;
import norterex.RepoLister;
import norterex.Repository2;
import norterex.WindowMode;

/**
 * The settings of one start, read from preferences.yml in the settings directory and written back
 * by {@link #writeSettings} (every minute once {@link #startAutoSave()} ran). A file that cannot
 * be read is added to the problems set and its settings start empty.
 */
public final class StartupSession {
    private static final String PREFERENCES = "preferences.yml";

    private final Path settingsDir;
    private final Map<String, Object> preferences;
    private final AppContext context;
    private String written;
    /** The other settings files read so far (name to content), and their text when last written. */
    private final Map<String, Map<String, Object>> files = new LinkedHashMap<>();
    private final Map<String, String> writtenFiles = new LinkedHashMap<>();
    private final Set<Object> problems;
    private Map<String, Long> notifications;
    private RepoLister repoLister;

    public StartupSession(@NotNull Set<Object> problems, @NotNull AppDirectories appDirs, @Nullable LicenseSource licenseSource) {
        this.settingsDir = appDirs.getSettingsDir();
        this.problems = problems;
        this.preferences = read(settingsDir.resolve(PREFERENCES), problems);
        this.written = dump();
        this.context = new AppContext(settingsDir, preferences, licenseSource);
    }

    @NotNull
    public AppContext getContext() {
        return context;
    }

    /** The preferences of preferences.yml; the same object as {@link #getContext()}. */
    @NotNull
    public AppContext getPreferences() {
        return context;
    }

    /** The content of preferences.yml, changed in place; {@link #writeSettings} saves it. */
    @NotNull
    public Map<String, Object> getPreferenceMap() {
        return preferences;
    }

    /** The saved passwords, kept in the settings directory. */
    @NotNull
    public PasswordStore getPasswordStore() {
        return new PasswordStore(settingsDir, context);
    }

    /**
     * Writes the settings; with onlyIfChanged, only when they changed since the last write.
     */
    public synchronized void writeSettings(boolean onlyIfChanged) {
        final String text = dump();
        // the other files are compared on their own: the repository list changes none of the preferences
        if (!onlyIfChanged || !text.equals(written)) {
            try {
                Files.createDirectories(settingsDir);
                try (Writer writer = Files.newBufferedWriter(settingsDir.resolve(PREFERENCES), StandardCharsets.UTF_8)) {
                    writer.write(text);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            written = text;
        }
        if (repoLister != null) {
            final Map<String, Object> list = file("repositories.yml");
            list.put("repositories", repoLister.getAll().stream().map(repository -> repository.getPath().toString()).toList());
            // the repositories open now, else those the last window closed: the next plain start reopens them
            final Set<Repository2> open = repoLister.getOpenRepositories();
            list.put("open", (open.isEmpty() ? repoLister.getPreviousRepositories() : open).stream().map(repository -> repository.getPath().toString()).toList());
        }
        for (Map.Entry<String, Map<String, Object>> file : files.entrySet()) {
            final String fileText = dump(file.getValue());
            if (onlyIfChanged && fileText.equals(writtenFiles.get(file.getKey()))) {
                continue;
            }
            try (Writer writer = Files.newBufferedWriter(settingsDir.resolve(file.getKey()), StandardCharsets.UTF_8)) {
                writer.write(fileText);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            writtenFiles.put(file.getKey(), fileText);
        }
    }

    /**
     * The notification states of notifications.yml: id to the time (ms) until which it is hidden.
     */
    @NotNull
    public synchronized Map<String, Long> getNotifications() {
        if (notifications == null) {
            final Map<String, Object> file = file("notifications.yml");
            final Map<String, Long> states = new LinkedHashMap<>();
            file.forEach((id, value) -> {
                if (value instanceof Number number) {
                    states.put(id, number.longValue());
                }
            });
            notifications = java.util.Collections.synchronizedMap(states);
            // written back as they are when the settings are written
            files.put("notifications.yml", new MapView(notifications));
        }
        return notifications;
    }

    /**
     * The repositories of repositories.yml (list "repositories" of paths; "open": those open when
     * the program ended).
     */
    @NotNull
    public synchronized RepoLister getRepositoryLister() {
        if (repoLister == null) {
            repoLister = new RepoLister();
            for (Object path : list(file("repositories.yml"), "repositories")) {
                final Path repository = Path.of(String.valueOf(path));
                repoLister.addRepository(repository, !Files.isDirectory(repository.resolve(".hg")), null);
            }
            // those open when the program ended count as closed last, which a plain start reopens
            final Set<Repository2> open = new LinkedHashSet<>();
            for (Object path : list(file("repositories.yml"), "open")) {
                final Repository2 repository = repoLister.find(Path.of(String.valueOf(path)));
                if (repository != null) {
                    open.add(repository);
                }
            }
            repoLister.setOpen(open, WindowMode.main, false);
        }
        return repoLister;
    }

    @NotNull
    public RepoLister getRepoLister() {
        return getRepositoryLister();
    }

    /**
     * The groups of repository-grouping.yml: group name to its repository paths.
     */
    @NotNull
    public Map<String, Object> getRepositoryGroups() {
        return file("repository-grouping.yml");
    }

    /**
     * The toolbar of ui-config.yml, as its ordered list of action keys.
     */
    @NotNull
    public LayoutSettings getLayoutSettings() {
        return new LayoutSettings(new ConfigFile(list(file("ui-config.yml"), "toolbar")));
    }

    @NotNull
    public Credentials getCredentials() {
        final List<ConfigEntry> entries = new ArrayList<>();
        for (Object item : list(file("credentials.yml"), "credentials")) {
            if (item instanceof Map<?, ?> map) {
                @SuppressWarnings("unchecked") final Map<String, Object> values = (Map<String, Object>) map;
                entries.add("credential".equals(values.get("type")) || values.containsKey("password") ? new CredentialEntry(values) : new ConfigEntry(values));
            }
        }
        return new Credentials(entries);
    }

    @NotNull
    public HostingProviderList getHostingProviders() {
        final List<RemoteUrlEntry> providers = new ArrayList<>();
        for (Object item : list(file("hosting-providers.yml"), "providers")) {
            if (item instanceof Map<?, ?> map) {
                @SuppressWarnings("unchecked") final Map<String, Object> values = (Map<String, Object>) map;
                providers.add(new RemoteUrlEntry(values));
            }
        }
        return new HostingProviderList(providers);
    }

    /**
     * The "refresh" section of preferences.yml (e.g. "intervalSeconds" of the repository watcher).
     */
    @SuppressWarnings("unchecked")
    @NotNull
    public Map<String, Object> getRefreshSettings() {
        return (Map<String, Object>) preferences.computeIfAbsent("refresh", key -> new LinkedHashMap<String, Object>());
    }

    @NotNull
    private synchronized Map<String, Object> file(@NotNull String name) {
        return files.computeIfAbsent(name, key -> {
            final Map<String, Object> content = read(settingsDir.resolve(key), problems);
            writtenFiles.put(key, dump(content));
            return content;
        });
    }

    @SuppressWarnings("unchecked")
    @NotNull
    private static List<Object> list(@NotNull Map<String, Object> file, @NotNull String key) {
        final Object value = file.get(key);
        if (value instanceof List<?>) {
            return (List<Object>) value;
        }
        final List<Object> created = new ArrayList<>();
        file.put(key, created);
        return created;
    }

    /** The toolbar layout of ui-config.yml. */
    public record LayoutSettings(@NotNull ConfigFile getConfigFile) {
    }

    /** The entries of credentials.yml. */
    public record Credentials(@NotNull List<ConfigEntry> getEntries) implements norterex.Credentials {
    }

    /** The connections of hosting-providers.yml. */
    public record HostingProviderList(@NotNull List<RemoteUrlEntry> getProviders) {
    }

    /** The notification states as a map that the YAML writer can dump. */
    private static final class MapView extends java.util.AbstractMap<String, Object> {
        private final Map<String, Long> states;

        MapView(@NotNull Map<String, Long> states) {
            this.states = states;
        }

        @NotNull
        @Override
        public Set<Entry<String, Object>> entrySet() {
            synchronized (states) {
                return new java.util.LinkedHashMap<String, Object>(states).entrySet();
            }
        }
    }

    public void startAutoSave() {
        final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
            final Thread thread = new Thread(runnable, "settings-autosave");
            thread.setDaemon(true);
            return thread;
        });
        timer.scheduleWithFixedDelay(() -> {
            try {
                writeSettings(true);
            } catch (RuntimeException e) {
                // a failed run is retried on the next one
            }
        }, 1, 1, TimeUnit.MINUTES);
    }

    @NotNull
    private synchronized String dump() {
        return dump(preferences);
    }

    @NotNull
    private static String dump(@NotNull Map<String, Object> content) {
        final DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options).dump(new LinkedHashMap<>(content));
    }

    @SuppressWarnings("unchecked")
    @NotNull
    static Map<String, Object> read(@NotNull Path file, @NotNull Set<Object> problems) {
        if (!Files.isRegularFile(file)) {
            return new LinkedHashMap<>();
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            final Object loaded = new Yaml().load(reader);
            if (loaded == null) {
                return new LinkedHashMap<>();
            }
            if (loaded instanceof Map) {
                return new LinkedHashMap<>((Map<String, Object>) loaded);
            }
        } catch (IOException | YAMLException e) {
            // reported below
        }
        problems.add(file);
        return new LinkedHashMap<>();
    }
}
