package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The inner-line diff options of a compare: whether inner-line changes are computed, and how.
 */
public final class DiffOptions {
    @NotNull private InnerlineMode mode;
    @NotNull private final DiffConfig config;

    public DiffOptions(@NotNull InnerlineMode mode, @NotNull DiffConfig config) {
        this.mode = mode;
        this.config = config;
    }

    /** A builder of a copy of the options. */
    @NotNull
    public static Builder copyOf(@NotNull DiffOptions options) {
        return new Builder(options.mode, options.config);
    }

    @NotNull
    public InnerlineMode getMode() {
        return mode;
    }

    public void setMode(@NotNull InnerlineMode mode) {
        this.mode = mode;
    }

    @NotNull
    public DiffConfig getConfig() {
        return config;
    }

    /** Builds {@link DiffOptions}. */
    public record Builder(@NotNull InnerlineMode mode, @NotNull DiffConfig config) {
        @NotNull
        public DiffOptions build() {
            return new DiffOptions(mode, config);
        }
    }
}
