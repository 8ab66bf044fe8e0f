package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a scan covered: each reported file, and each directory with how far the scan went into it.
 * A path counts as scanned when it was recorded or lies in a recorded directory's range.
 */
public class ScanRecord {
    private final StatusSource source = new StatusSource();
    /** The ranges the scan was asked to cover, once attached. */
    private StatusSource ranges = new StatusSource();

    /** Attaches the ranges the scan covered to its record; a null record is left alone. */
    public static void attach(@Nullable ScanRecord record, @NotNull StatusSource ranges) {
        if (record != null)
            record.ranges = ranges;
    }

    /** Records a file. */
    public void record(@NotNull RepoPath path) {
        source.add(path, ChangeKind.FILE);
    }

    /** Records a directory; NONE means its entries were not looked at. */
    public void record(@NotNull RepoPath path, @NotNull ChangeKind kind) {
        source.add(path, kind);
    }

    public boolean isScanned(@NotNull RepoPath path) {
        if (source.kindOf(path) != null)
            return true;
        for (ChangeRecord record : source.getRanges()) {
            if (record.getKind() != ChangeKind.NONE && record.covers(path, false))
                return true;
        }
        return false;
    }

    /** Whether the scan reported this path or something below it. */
    public boolean isChanged(@NotNull RepoPath path) {
        for (RepoPath recorded : source.getPaths()) {
            if (path.isPrefixOf(recorded))
                return true;
        }
        return false;
    }

    /** Whether the scan covered this path but reported nothing at or below it: it is gone. */
    public boolean isRemoved(@NotNull RepoPath path) {
        return covers(path) && !isChanged(path);
    }

    /**
     * Whether the scan covered the path of a nested repository's entry, so the entry is
     * current only if this scan made it.
     */
    public boolean isEntryChanged(@NotNull RepoPath path) {
        return covers(path);
    }

    /** Whether the path was scanned, or lies in one of the attached ranges. */
    private boolean covers(@NotNull RepoPath path) {
        if (isScanned(path))
            return true;
        for (ChangeRecord range : ranges.getRanges()) {
            if (range.covers(path, false))
                return true;
        }
        return false;
    }

    public boolean isEmpty() {
        return source.getPaths().isEmpty();
    }

    @NotNull
    public StatusSource getSource() {
        return source;
    }
}
