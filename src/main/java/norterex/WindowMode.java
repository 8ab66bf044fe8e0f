package norterex;

/**
 * What a repository window shows: the main working-tree window or the log window.
 */
public enum WindowMode {
    main,
    log
}
