package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Checked: upgrading settings from an older version failed; the details are shown to the user.
 */
public class UpgradeException extends Exception {
    @Nullable
    private final String details;

    public UpgradeException(@Nullable String message, @Nullable String details) {
        super(message);
        this.details = details;
    }

    @Nullable
    public String getDetails() {
        return details;
    }
}
