package norterex;

/**
 * The operating system a crash log was written on; the rules of {@link CrashLog} differ by it.
 */
public enum OsType {
    win, linux, osx, other
}
