package norterex;

/**
 * The state of a repository window's views, as its actions get it from their context. Opaque:
 * only the views look inside.
 */
public interface RepositoryViewState {
    /**
     * Shows only the files whose path contains the pattern, ignoring case (all files for an empty
     * pattern); false when the views have no file list to filter.
     */
    default boolean setFileFilter(@org.jetbrains.annotations.NotNull String pattern) {
        return false;
    }
}
