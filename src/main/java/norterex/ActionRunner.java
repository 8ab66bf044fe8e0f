/*
 * Runs the held task whenever its LoggingInit base calls execute, keeping a reference to the
 * owner.
 */
package norterex;

class ActionRunner extends LoggingInit {

    final Task task;
    final ModelOwner owner;

    ActionRunner(ModelOwner owner, Task task) {
        super();
        this.owner = owner;
        this.task = task;
    }

    @Override
    protected void execute() {
        task.run();
    }
}
