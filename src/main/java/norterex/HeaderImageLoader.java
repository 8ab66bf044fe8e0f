package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Loads the header image for a header text and hands it to the callback it was made with.
 */
public interface HeaderImageLoader {
    void load(@Nullable String header);
}
