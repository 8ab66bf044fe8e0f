package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the origin view shows: the commit of its file, the commit it was opened for, one style
 * per line, and the origin match marked in it (null for none).
 */
public final class OriginData {
    @NotNull private final BlameCommit commit;
    @NotNull private final CommitId master;
    @NotNull private final List<LineStyle> lines;
    @Nullable private OriginMatch match;

    public OriginData(@NotNull BlameCommit commit, @NotNull CommitId master, @NotNull List<LineStyle> lines) {
        this.commit = commit;
        this.master = master;
        this.lines = lines;
    }

    @NotNull
    public BlameCommit getCommit() {
        return commit;
    }

    @NotNull
    public List<LineStyle> getLines() {
        return lines;
    }

    @Nullable
    public OriginMatch getMatch() {
        return match;
    }

    public void setMatch(@Nullable OriginMatch match) {
        this.match = match;
    }
}
