package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the results of a status scan: file entries, directory states and submodules. The scan
 * also asks it whether to stop.
 */
public interface StatusListener extends ProgressMonitor3 {
    void onStatus(@NotNull StatusEntry entry);

    void onChange(@NotNull PathStatus status, @NotNull ChangeKind kind);

    void onOther(@NotNull SubmoduleStatus status);

    default void onRevelation(@NotNull StatusEntry entry) {
        onStatus(entry);
    }

    default void onRevelation(@NotNull SubmoduleStatus status) {
        onOther(status);
    }

    default void onRevelationUpdate(@NotNull PathStatus status, @NotNull ChangeKind kind) {
        onChange(status, kind);
    }
}
