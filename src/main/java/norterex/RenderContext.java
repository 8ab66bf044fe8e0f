package norterex;

/**
 * What rendering needs beyond the text: the time "now" that ages are measured from.
 */
public final class RenderContext {
    private final long now;

    public RenderContext() {
        this(System.currentTimeMillis());
    }

    public RenderContext(long now) {
        this.now = now;
    }

    public long getNow() {
        return now;
    }
}
