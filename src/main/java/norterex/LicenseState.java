package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The licence state of the running program, read from the licence store at each call.
 */
public final class LicenseState {
    private final LicenseSource source;

    public LicenseState(@NotNull LicenseSource source) {
        this.source = source;
    }

    /**
     * The licence in force; {@link LicenseInfo#NONE} without one.
     */
    @NotNull
    public LicenseInfo getTierInfo() {
        return source.getLicense();
    }
}
