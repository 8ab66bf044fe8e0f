package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The repository a blame session reads: its Git directory.
 */
public record BlameInput(@NotNull Path gitDir) {
}
