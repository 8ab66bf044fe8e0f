package norterex;

/**
 * How a config file is opened: a read-only config is never written back.
 */
public final class ConfigOptions {
    public static final ConfigOptions DEFAULT = new ConfigOptions(false);
    public static final ConfigOptions READ_ONLY = new ConfigOptions(true);

    private final boolean readOnly;

    private ConfigOptions(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() {
        return readOnly;
    }
}
