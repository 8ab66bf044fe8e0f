package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The check of scan results against their scan ranges ({@link ScanNodeFilter}): its mode, and the
 * parameters it was configured with, which its log messages name.
 */
public final class ScanFeature {
    private final ScanMode mode;
    private final String parameters;

    public ScanFeature(@NotNull ScanMode mode, @NotNull String parameters) {
        this.mode = mode;
        this.parameters = parameters;
    }

    @NotNull
    public ScanMode getMode() {
        return mode;
    }

    @NotNull
    public String getParameters() {
        return parameters;
    }
}
