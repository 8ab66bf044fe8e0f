package norterex;

/**
 * The repository folder selected in a window, where a newly opened repository is placed.
 */
public interface FolderSelection {

    /** Whether a repository added to this folder is selected at once. */
    boolean shouldActivate();
}
