package norterex;

/**
 * How a file's history is shown; the window manager opens it in the default mode.
 */
public enum FileLogMode {
    DEFAULT
}
