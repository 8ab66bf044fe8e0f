package norterex;

/**
 * Whether a {@link ScanFeature} is in use.
 */
public enum ScanMode {
    off,
    on
}
