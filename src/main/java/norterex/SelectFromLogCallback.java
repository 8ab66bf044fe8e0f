/*
 * Once the job is done, commits the job's message into the action's panel through commitText.
 */
package norterex;

class SelectFromLogCallback extends Callback {
    final Job job;
    final SelectFromLogAction action;
    SelectFromLogCallback(SelectFromLogAction action, Job job) {
        super();
        this.action = action;
        this.job = job;
    }
    @Override
    protected void onDone() {
        action.panel.commitText(job.getMessage());
    }
}
