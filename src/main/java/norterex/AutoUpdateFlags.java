package norterex;

/**
 * Whether a start after importing older settings asks to turn a disabled update check on again
 * (property "update.promptAfterImport").
 */
public final class AutoUpdateFlags {
    public static final boolean promptEnabled = Defaults.getBoolean("update.promptAfterImport", true);

    private AutoUpdateFlags() {
    }
}
