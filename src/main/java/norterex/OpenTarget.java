package norterex;

/**
 * What a start or a command-server request opens for its path: a project window, the log, a blame
 * or the DeepGit view. The names are also the command names on the command server.
 */
public enum OpenTarget {
    project,
    log,
    blame,
    deepGit
}
