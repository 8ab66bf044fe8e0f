package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The tool bar rows of a repository window, by id.
 */
public interface BandManager {

    @NotNull
    Band getBand(@NotNull String id);
}
