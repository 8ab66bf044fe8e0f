package norterex;

/**
 * What the licence setup decided for the rest of the start: whether to open the welcome page.
 */
public final class SetupState {
    private boolean showWelcomePage;

    public boolean isShowWelcomePage() {
        return showWelcomePage;
    }

    public void setShowWelcomePage(boolean showWelcomePage) {
        this.showWelcomePage = showWelcomePage;
    }
}
