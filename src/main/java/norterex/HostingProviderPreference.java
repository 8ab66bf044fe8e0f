package norterex;

/**
 * The preference that turns the hosting provider integration on or off.
 */
public interface HostingProviderPreference {
    boolean isEnabled();

    void setEnabled(boolean enabled);
}
