package norterex;

/**
 * Timing of a status scan: the whole scan (start/finish) and its index walk (onStart/onFinish).
 */
public class ScanListener {
    private long scanStart;
    private long scanTime = -1;
    private long indexStart;
    private long indexTime = -1;

    public void reset() {
        scanStart = 0;
        scanTime = -1;
        indexStart = 0;
        indexTime = -1;
    }

    public void start() {
        scanStart = System.currentTimeMillis();
    }

    public void finish() {
        scanTime = System.currentTimeMillis() - scanStart;
    }

    public void onStart() {
        indexStart = System.currentTimeMillis();
    }

    public void onFinish() {
        indexTime = System.currentTimeMillis() - indexStart;
    }

    /** Appends the timings as toString gives them. */
    public void appendTo(StringBuilder out) {
        out.append(this);
    }

    @Override
    public String toString() {
        return "scan " + scanTime + "ms, index " + indexTime + "ms";
    }
}
