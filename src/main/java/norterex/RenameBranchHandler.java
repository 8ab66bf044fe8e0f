/*
 * Confirmation callback of the rename dialog. On confirm it reads the entered name from the dialog
 * and runs a RenameBranchOperation for the stored environment and ref as a job titled "Rename
 * Branch".
 */
package norterex;

class RenameBranchHandler extends Callback {
    final RenameBranchDialog dialog;
    final JobRunner jobRunner;
    final GitEnvironment environment;
    final RefName branch;

    RenameBranchHandler(RenameBranchDialog dialog, JobRunner jobRunner,
            GitEnvironment environment, RefName branch) {
        this.dialog = dialog;
        this.jobRunner = jobRunner;
        this.environment = environment;
        this.branch = branch;
    }

    @Override
    protected void onConfirm() {
        // The name is read at confirm time, so it reflects the dialog's final text.
        String newName = dialog.getText();
        jobRunner.run(new RenameBranchOperation(environment, branch, newName),
            new JobOptions("Rename Branch"));
    }
}
