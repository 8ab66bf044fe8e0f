package norterex;

/**
 * The state of the stored licence. Every state but VALID needs the setup dialog.
 */
public enum LicenseStatus {
    VALID, MISSING, INVALID, EXPIRED;

    public boolean requiresSetup() {
        return this != VALID;
    }
}
