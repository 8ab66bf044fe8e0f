package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An origin candidate that lies outside the blamed file's history (lines taken from another
 * file), known only by the file version it points to; it has no match in the blame.
 */
public record RemoteConfigTarget(@NotNull CommitPath revision) {
}
