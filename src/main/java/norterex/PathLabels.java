package norterex;

import java.nio.file.Path;

import com.miratra.io.IoUtil;
import org.jetbrains.annotations.NotNull;

/**
 * Labels of paths for messages: the file name, and the directory it is in.
 */
public final class PathLabels {
    private PathLabels() {
    }

    @NotNull
    public static String toLabel(@NotNull Path path) {
        final Path parent = path.getParent();
        final String name = IoUtil.getFileName(path);
        return parent == null ? name : "'" + name + "' in " + IoUtil.toDisplayString(parent);
    }
}
