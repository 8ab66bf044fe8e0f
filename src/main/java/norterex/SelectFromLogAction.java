/*
 * Starts a Job for the panel's selected root and its repository with the chosen log entry, and
 * attaches a callback that commits the job's message to the panel when the job is done.
 */
package norterex;

class SelectFromLogAction extends LoggingInit {
    final LogEntry entry;
    final CommitMessagePanel panel;
    SelectFromLogAction(CommitMessagePanel panel, String label, LogEntry entry) {
        super(label);
        this.panel = panel;
        this.entry = entry;
    }
    @Override
    protected void run() {
        final Job job = new Job(panel.selectedRoot, panel.selectedRoot.getRepository(), entry, panel.progressMonitor);
        job.setCallback(new SelectFromLogCallback(this, job));
    }
}
