package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The SVN side of a reference: the URL it follows and the last revision fetched.
 */
public record SvnRefValue(@NotNull SvnUrl url, long revision) {
}
