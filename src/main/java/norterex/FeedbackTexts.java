package norterex;

/**
 * Menu texts of the Feedback actions.
 */
public final class FeedbackTexts {
    private FeedbackTexts() {
    }

    public static String title() {
        return "Send Feedback...";
    }
}
