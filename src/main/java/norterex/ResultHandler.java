package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Takes the commits a selection handler found, with the selected repository and the ranges of its
 * window's status scan.
 */
public interface ResultHandler {
    void handle(@NotNull List commits, @NotNull SelectionResult result, @NotNull ScannedRepo repo, @NotNull StatusSource ranges);
}
