package norterex;

/**
 * Where a dialog window is placed when it opens (not the log's file-list {@link Anchor}).
 * DEFAULT centres it over the window it belongs to, or over the primary monitor.
 */
public enum DialogAnchor {
    DEFAULT
}
