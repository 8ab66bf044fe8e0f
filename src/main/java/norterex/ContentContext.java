package norterex;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;

/**
 * How the Investigate view's loaders compare and decode file contents: the diff options and the
 * charset.
 */
public record ContentContext(@NotNull DiffConfig diffConfig, @NotNull Charset charset) {
}
