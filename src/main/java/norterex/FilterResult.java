package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * What a filter processor made of a request instead of writing its target: the file holding the
 * filtered content.
 */
public interface FilterResult {
    @NotNull
    Path getContent();
}
