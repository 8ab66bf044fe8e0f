/*
 * Collects the output of a blame run for Annotator.generate. Each onResult call overwrites the
 * shared holders with the latest result and map, so the caller sees only the last values. Status
 * text is forwarded to the progress dialog.
 */
package norterex;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

class AnnotatorCallback implements ResultListener {
    final AtomicReference resultHolder;
    final AtomicReference map2Holder;
    final ProgressDialog statusLabel;
    final Annotator generator;

    AnnotatorCallback(Annotator generator, AtomicReference resultHolder,
        AtomicReference map2Holder, ProgressDialog statusLabel) {
        this.generator = generator;
        this.resultHolder = resultHolder;
        this.map2Holder = map2Holder;
        this.statusLabel = statusLabel;
    }

    @Override
    public void onResult(BlameResult blameResult, BlamePhase progress,
                         int rangesProcessed, int rangesMigrated, Map map) {
        this.resultHolder.set(blameResult);
        this.map2Holder.set(map);
    }

    @Override
    public void onStatus(String name) {
        statusLabel.setText(name);
    }
}
