package norterex;

/**
 * How the differ compares two tokens: exactly or ignoring case.
 */
public final class DifferOptions {
    private final boolean ignoreCase;

    public DifferOptions(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }

    public boolean isIgnoreCase() {
        return ignoreCase;
    }
}
