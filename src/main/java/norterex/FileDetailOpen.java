package norterex;

import java.nio.file.Path;

import com.miratra.norterex.NorteRexApp;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The task that opens a file's log given by its path: it locates the file's repository and opens
 * the log window through the window manager.
 */
public final class FileDetailOpen implements Task {
    private final PathLocator locator;

    public FileDetailOpen(@NotNull Path path, @Nullable Integer line, @Nullable CommitId commitId, @NotNull NorteRexApp app, @NotNull LaunchOptions options) {
        locator = new PathLocator(path, false, commitId != null ? commitId.getHash() : null, null, app, options);
    }

    @Override
    public void run(@NotNull CommitFilter filter) {
        locator.run(filter);
    }
}
