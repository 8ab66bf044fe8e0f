package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the disk says about a working-tree path: type, stat data, link target and content.
 */
public interface WorkTreeEntry {
    @Nullable Path getPath();

    @NotNull FileType getType();

    boolean exists();

    boolean isExecutable();

    @Nullable String getLinkTarget();

    long getLastModified();

    /** Change time, or -1 when not available. */
    long getCreationTime();

    long getSize();

    /** Content of the file with its attributes. */
    @NotNull ContentInfo getContent();
}
