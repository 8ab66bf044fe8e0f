package norterex;

/**
 * The view the blame window shows: the blame itself, the log, the diff or the origins of a line.
 */
public enum ViewMode {
    blame, log, diff, origins
}
