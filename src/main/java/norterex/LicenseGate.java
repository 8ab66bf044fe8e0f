package norterex;

import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.UpdateState;

/**
 * The licence check used after the start: reads the stored licence again each time.
 */
public final class LicenseGate implements LicenseValidator {
    private final LicenseStore store;
    private final UpdateState updateState;

    public LicenseGate(@NotNull LicenseStore store, @NotNull UpdateState updateState) {
        this.store = store;
        this.updateState = updateState;
    }

    @NotNull
    @Override
    public LicenseStatus validate() {
        return store.getStatus(null, true);
    }

    @NotNull
    public UpdateState getUpdateState() {
        return updateState;
    }
}
