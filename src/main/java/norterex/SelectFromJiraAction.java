/*
 * Runs the JIRA query and, when results arrive, formats the result list into a message and commits
 * it to the panel through commitText.
 */
package norterex;

class SelectFromJiraAction extends LoggingInit {
    final JiraQuery jiraQuery;
    final CommitMessagePanel panel;
    SelectFromJiraAction(CommitMessagePanel panel, String label, JiraQuery jiraQuery) {
        super(label);
        this.panel = panel;
        this.jiraQuery = jiraQuery;
    }

    @Override
    protected void run() {
        jiraQuery.execute(list -> {
            final String note = JiraQuery.formatMessage(list);
            panel.commitText(note);
        });
    }
}
