package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Reusable cursor over the segments of a {@link RepoPath}, made by {@link RepoPath#walker()}.
 */
public final class PathWalker {

    private final List<String> segments = new ArrayList<>();

    PathWalker() {
    }

    /** Makes the walker hold the segments of path. */
    public void reset(@NotNull RepoPath path) {
        this.segments.clear();
        this.segments.addAll(path.getSegments());
    }

    /** Returns the number of segments. */
    public int length() {
        return this.segments.size();
    }

    /** Returns segment i, counting from 0. */
    @NotNull
    public String segment(int i) {
        return this.segments.get(i);
    }
}
