package norterex;

/**
 * Counts of a file list, filtered by the filter bar: the entries left out by the list's filters, the
 * entries hidden (such as unchanged files) and the entries ignored.
 */
final class SelectionRange {
    final int filtered;
    final int hidden;
    final int ignored;

    private SelectionRange(int filtered, int hidden, int ignored) {
        this.filtered = filtered;
        this.hidden = hidden;
        this.ignored = ignored;
    }

    static SelectionRange of(int filtered, int hidden, int ignored) {
        return new SelectionRange(filtered, hidden, ignored);
    }
}
