package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The settings of a log graph: the options its repository refreshes scan the working tree with.
 * Those compare files by timestamps and sizes, run no scan check and report repository problems.
 */
public final class GraphSettings {
    @NotNull
    private final ScanOptions refreshOptions = new ScanOptions() {
        private final ScanFeature scanFeature = new ScanFeature(ScanMode.off, "");

        @Override
        public boolean isStrictMatching() {
            return false;
        }

        @Override
        @NotNull
        public ScanFeature getScanFeature() {
            return scanFeature;
        }

        @Override
        public boolean isIndexCacheEnabled() {
            return true;
        }
    };

    @NotNull
    public ScanOptions getRefreshOptions() {
        return refreshOptions;
    }
}
