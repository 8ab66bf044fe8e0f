package norterex;

/**
 * Menu texts of the ModifyCommit actions.
 */
public final class ModifyCommitTexts {
    private ModifyCommitTexts() {
    }

    public static String title() {
        return "Modify Last Commit...";
    }
}
