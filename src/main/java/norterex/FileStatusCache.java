package norterex;

/**
 * Holds the status of files a window shows, so menus need not scan for it again.
 */
public interface FileStatusCache {
}
