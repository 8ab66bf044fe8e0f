/*
 * Progress sink returned by beginLoad that forwards progress and text to the dialog. It keeps the
 * pending load's text current for the title and removes the pending load on close.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class GraphProgressHandle implements ProgressMonitorSink {
    final PendingLoad load;
    final ProgressDialog listener;
    final AbstractLogGraph graph;

    GraphProgressHandle(AbstractLogGraph graph, PendingLoad load, ProgressDialog listener) {
        this.graph = graph;
        this.load = load;
        this.listener = listener;
    }

    @Override
    public void close() {
        this.graph.removePendingLoad(this.load);
    }

    @Override
    public void updateProgress(long numMin, long numMax) {
        this.listener.updateProgress(numMin, numMax);
    }

    @Override
    public void setText(@Nullable String text) {
        this.listener.setText(text);
        // Written under the load's lock because describeLoading reads it under the same lock.
        synchronized(this.load) {
            this.load.text = text;
        }

        this.graph.cancelRefreshTimer();
    }
}
