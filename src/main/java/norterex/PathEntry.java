package norterex;

import java.util.List;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One path a commit tracks in a file history walk. ids and modes hold, per path level, the entry
 * found in the commit's tree (filled by PathTreeCursor as levels are read; null until then).
 * existing tells whether the file exists in the commit (null while unknown); previous is the
 * entry the path continues as in the parent.
 */
final class PathEntry {
    @NotNull
    final String[] path;
    final ObjectId[] ids;
    final FileMode[] modes;
    @Nullable
    Boolean existing;
    @Nullable
    PathEntry previous;

    PathEntry(@NotNull String[] path) {
        this.path = path;
        this.ids = new ObjectId[path.length];
        this.modes = new FileMode[path.length];
    }

    PathEntry(@NotNull List<String> path) {
        this(path.toArray(new String[0]));
    }
}
