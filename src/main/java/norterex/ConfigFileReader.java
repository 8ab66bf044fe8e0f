/*
 * Runs the given hg executable with showconfig, optionally in a repository directory. It reads the
 * combined output and parses each name=value line into a map looked up by section and key. load
 * either returns the parsed Values or throws a GitException on a non-zero exit, a timeout, an I/O
 * error or an interrupt.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the configuration Mercurial uses, by running "hg showconfig" with the given executable.
 */
public final class ConfigFileReader {
    private final Path executable;
    private final Options options;

    public ConfigFileReader(@NotNull Path executable, @NotNull Options options) {
        this.executable = executable;
        this.options = options;
    }

    public boolean isAvailable() {
        return Files.isExecutable(executable);
    }

    /**
     * The configuration as seen in dir (null: the user's configuration only).
     */
    @NotNull
    public Values load(@Nullable Path dir) throws GitException {
        final ProcessBuilder builder = new ProcessBuilder(executable.toString(), "showconfig");
        // Without a directory the process inherits the JVM's working directory.
        if (dir != null) {
            builder.directory(dir.toFile());
        }
        try {
            // Merging stderr into stdout lets one stream be drained fully, and puts any error text
            // into the exception thrown below.
            final Process process = builder.redirectErrorStream(true).start();
            final String output;
            try (InputStream in = process.getInputStream()) {
                // Reading to the end of the output before waiting keeps the process from stalling
                // on a full pipe; the 30-second wait starts only after that.
                output = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // If the wait times out, the short-circuit skips exitValue(), which would throw for a
            // process still running.
            if (!process.waitFor(30, TimeUnit.SECONDS) || process.exitValue() != 0) {
                throw new GitException(executable + " showconfig failed", output);
            }
            final Map<String, String> values = new HashMap<>();
            for (String line : output.split("\\R")) {
                final int equals = line.indexOf('=');
                // Lines without '=' or starting with it are skipped; the split is at the first
                // '=', so "ui.username=a=b" yields key "ui.username" and value "a=b"; a repeated
                // key keeps its last value.
                if (equals > 0) {
                    values.put(line.substring(0, equals), line.substring(equals + 1));
                }
            }
            return new Values(values);
        } catch (IOException e) {
            throw new GitException(e);
        } catch (InterruptedException e) {
            // The interrupt flag is restored before the exception is thrown, so callers can still
            // see it.
            Thread.currentThread().interrupt();
            throw new GitException("interrupted");
        }
    }

    /**
     * Configuration values by section and key.
     */
    public static final class Values {
        private final Map<String, String> values;

        Values(@NotNull Map<String, String> values) {
            this.values = values;
        }

        @Nullable
        public String getValue(@NotNull String section, @NotNull String key) {
            // Keys are stored as "section.key", e.g. section "ui" and key "username" look up
            // "ui.username".
            return values.get(section + "." + key);
        }
    }
}
