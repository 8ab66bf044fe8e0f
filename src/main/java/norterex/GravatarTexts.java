package norterex;

/**
 * Texts of the Gravatar options panel.
 */
public final class GravatarTexts {
    private GravatarTexts() {
    }

    public static String getTitle() {
        return "Gravatar";
    }

    public static String getInfoLabel() {
        return "Information";
    }

    /**
     * The text beside the check box; it names the server of the avatar.url setting, which gets the
     * hash of each author's e-mail address.
     */
    public static String getInfoText() {
        return "When enabled, the log shows an image for each commit author. The images are loaded from "
                + Defaults.getProperty("avatar.url", "https://www.gravatar.com/avatar/")
                + ", which receives the MD5 hash of the author's e-mail address.";
    }
}
