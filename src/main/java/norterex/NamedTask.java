package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A job with a name for logs, e.g. a shutdown task ("write settings").
 */
public abstract class NamedTask implements Runnable {
    private final String name;

    protected NamedTask(@NotNull String name) {
        this.name = name;
    }

    protected abstract void execute();

    @Override
    public final void run() {
        execute();
    }

    @Override
    public String toString() {
        return name;
    }
}
