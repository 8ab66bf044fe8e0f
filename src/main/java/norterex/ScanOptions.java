package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a {@link RepoScanner} takes from the refresh settings.
 */
public interface ScanOptions {

    /** Whether file contents are compared strictly rather than by timestamps and sizes alone. */
    boolean isStrictMatching();

    /** The optional check of the nodes a scan reports. */
    @NotNull
    ScanFeature getScanFeature();

    /** Whether the scan reports repository problems to the shared problem listener. */
    boolean isIndexCacheEnabled();
}
