package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The lines of one file version, in order, by the content they are compared by.
 */
public final class PathIndex {
    private final List<LineContent> lines = new ArrayList<>();

    public void add(@NotNull LineContent line) {
        lines.add(line);
    }
}
