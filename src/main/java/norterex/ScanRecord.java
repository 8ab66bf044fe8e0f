package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a scan covered: each reported file, and each directory with how far the scan went into it.
 * A path counts as scanned when it was recorded or lies in a recorded directory's range.
 */
public class ScanRecord {
    private final StatusSource source = new StatusSource();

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

    public boolean isEmpty() {
        return source.getPaths().isEmpty();
    }

    @NotNull
    public StatusSource getSource() {
        return source;
    }
}
