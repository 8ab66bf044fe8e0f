package norterex;

class HostingProviderToggleAction extends LoggingInit {
    final BranchesMenuBuilder owner;

    HostingProviderToggleAction(BranchesMenuBuilder owner, String clickLogger) {
        super(clickLogger);
        this.owner = owner;
    }

    /**
     * Flips the hosting provider toggle first, then tells the preference listeners so the new
     * state is visible.
     */
    @Override
    protected void performAction() {
        HostingPreferences toggles = this.owner.host.appContext.getIssueTracker();
        HostingProviderPreference toggle = toggles.getHostingSettings();
        toggle.setEnabled(!toggle.isEnabled());
        this.owner.host.appContext.getPreferenceRegistry().fireChanged(java.util.Collections.singleton("settings.preferences"));
    }
}
