/*
 * Timer whose execute runs the supplied callback; bindProgress uses it with the callback that
 * rebuilds the graph tab title.
 */
package norterex;

class GraphRefreshTimer extends TimerBase {
    final Runnable onRun;
    final AbstractLogGraph owner;

    GraphRefreshTimer(AbstractLogGraph owner, int millis, boolean executeOnEdt, LogViewOptions options, Runnable onRun) {
        super(millis, executeOnEdt, options);
        this.owner = owner;
        this.onRun = onRun;
    }

    @Override
    protected void execute() {
        this.onRun.run();
    }
}
