/*
 * A one-time notice that the Git-Flow support now follows the AVH edition. Its text ends with a
 * link that dismisses the notice.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tells once that the Git-Flow support now follows the AVH edition of git-flow.
 */
final class GitFlowAvhProblem extends RepositoryProblem {
    /**
     * Created once per problem, so the link's option and the check in onOptionChosen compare the
     * same string.
     */
    private final String dismissOption = createOption("dismiss");

    GitFlowAvhProblem(String id, String category, String title, MessageSeverity severity, NotificationSink notificationSink, boolean dismissible, ProblemContext problemContext) {
        super(id, category, title, severity, notificationSink, dismissible, problemContext);
    }

    @Override
    public void describe(@NotNull MessageSink messageSink) {
        messageSink.append("The Git-Flow support now follows the AVH edition of git-flow (1.12).");
        messageSink.newLines(2);
        messageSink.appendLink("Do not show again", dismissOption);
    }

    @Override
    public void onOptionChosen(@NotNull String option) {
        // Only the link's own option dismisses the notice. Any other option is ignored.
        if (dismissOption.equals(option)) {
            dismiss(true);
        }
    }
}
