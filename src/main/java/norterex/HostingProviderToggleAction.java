package norterex;

class HostingProviderToggleAction extends LoggingInit {
    final BranchesMenuBuilder owner;

    HostingProviderToggleAction(BranchesMenuBuilder owner, String clickLogger) {
        super(clickLogger);
        this.owner = owner;
    }

    /**
     * Flips the hosting provider toggle first, then opens the preferences so the new state is
     * visible.
     */
    @Override
    protected void performAction() {
        HostingPreferences toggles = this.owner.host.appContext.getPreferencesAccess().getHostingPreferences();
        HostingProviderPreference toggle = toggles.getHostingSettings();
        toggle.setEnabled(!toggle.isEnabled());
        this.owner.host.appContext.getNavigator().navigate("settings.preferences");
    }
}
