package norterex;

import java.nio.file.Path;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Takes the paths whose working tree changed and asks the log window for a full refresh of the
 * repository there.
 */
final class LogDirtyStateSupplier implements PathConsumer {
    private final LogView view;

    LogDirtyStateSupplier(@NotNull LogView view) {
        this.view = view;
    }

    @Override
    public void accept(Path path) {
        view.refresh(true, Collections.singleton(RefreshScope.ALL), RefreshMode.DEFAULT, path);
    }
}
