package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A view that shows a file at one revision.
 */
public interface CurrentRevisionSource {

    @Nullable
    Revision getCurrentRevision();
}
