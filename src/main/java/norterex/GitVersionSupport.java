package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The version of a Git executable, read from "git --version", and whether it is recent enough.
 */
public final class GitVersionSupport {
    /** Older versions get GitVersionWarning. */
    public static final String RECOMMENDED_VERSION = "2.20.0";

    private static final Pattern VERSION = Pattern.compile("git version (\\d+(?:\\.\\d+)*)");

    private final String version;

    private GitVersionSupport(@Nullable String version) {
        this.version = version;
    }

    /**
     * The version number, or null when the output did not name one.
     */
    @Nullable
    public String getVersion() {
        return version;
    }

    /**
     * Runs "git --version" with the given executable, adding environment to the process's.
     */
    @NotNull
    public static GitVersionSupport probe(@NotNull Path gitExecutable, @NotNull Options options, @Nullable Map<String, String> environment) throws GitException {
        ProcessBuilder builder = new ProcessBuilder(gitExecutable.toString(), "--version").redirectErrorStream(true);
        if (environment != null) {
            builder.environment().putAll(environment);
        }
        try {
            Process process = builder.start();
            String output;
            try (InputStream in = process.getInputStream()) {
                output = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            if (process.waitFor() != 0) {
                throw new GitException(gitExecutable + " --version failed: " + output.trim());
            }
            Matcher matcher = VERSION.matcher(output);
            return new GitVersionSupport(matcher.find() ? matcher.group(1) : null);
        } catch (IOException e) {
            throw new GitException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new GitException(gitExecutable + " --version interrupted");
        }
    }

    public static boolean isRecommended(@NotNull String version) {
        return VersionCompare.compare(version, RECOMMENDED_VERSION) >= 0;
    }
}
