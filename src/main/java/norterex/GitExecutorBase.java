package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.io.ProcessRunner;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An external program (git) at a path: whether it is there, and its version, read once.
 */
public abstract class GitExecutorBase {
    @Nullable
    private final Path executable;
    @NotNull
    private final Options options;
    private String version;
    private boolean versionRead;

    protected GitExecutorBase(@Nullable Path executable, @NotNull Options options) {
        this.executable = executable;
        this.options = options;
    }

    /** Reads the program's version; null when its output names no version. */
    @Nullable
    protected abstract String parseVersion();

    @Nullable
    public Path getExecutable() {
        return executable;
    }

    @NotNull
    public Options getOptions() {
        return options;
    }

    /** The version, e.g. "2.39.5", read on first use; null when it cannot be read. */
    @Nullable
    public synchronized String getBuild() {
        if (!versionRead) {
            versionRead = true;
            try {
                version = parseVersion();
            }
            catch (RuntimeException e) {
                LogFactory.getLogger("norterex.executable").warn("Cannot read the version of " + executable + ": " + e.getMessage());
            }
        }
        return version;
    }

    /** True when the program exists and reports a version. */
    public boolean isAvailable() {
        return executable != null && Files.isRegularFile(executable) && getBuild() != null;
    }

    /** How long a command may run, in seconds; 0 means no limit. */
    protected long getTimeout() {
        return 0;
    }

    /** The cancel check the process runner polls, or null when nothing can cancel. */
    @Nullable
    protected static ProcessRunner.Cancellation toProcessFilter(@Nullable CommitFilter filter) {
        return filter == null ? null : filter::isCancelled;
    }
}
