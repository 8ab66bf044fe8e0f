package com.miratra.norterex;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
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

import norterex.LicenseSource;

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

    public StartupSession(@NotNull Set<Object> problems, @NotNull AppDirectories appDirs, @Nullable LicenseSource licenseSource) {
        this.settingsDir = appDirs.getSettingsDir();
        this.preferences = read(settingsDir.resolve(PREFERENCES), problems);
        this.written = dump();
        this.context = new AppContext(settingsDir, preferences, licenseSource);
    }

    @NotNull
    public AppContext getContext() {
        return context;
    }

    /**
     * Writes the settings; with onlyIfChanged, only when they changed since the last write.
     */
    public synchronized void writeSettings(boolean onlyIfChanged) {
        final String text = dump();
        if (onlyIfChanged && text.equals(written)) {
            return;
        }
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

    public void startAutoSave() {
        final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
            final Thread thread = new Thread(runnable, "settings-autosave");
            thread.setDaemon(true);
            return thread;
        });
        timer.scheduleWithFixedDelay(() -> writeSettings(true), 1, 1, TimeUnit.MINUTES);
    }

    @NotNull
    private synchronized String dump() {
        final DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options).dump(preferences);
    }

    @SuppressWarnings("unchecked")
    @NotNull
    private static Map<String, Object> read(@NotNull Path file, @NotNull Set<Object> problems) {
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
