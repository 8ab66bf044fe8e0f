package norterex;

/**
 * Told which button closed an {@link ErrorDialog}: its index, or -1 when the window was closed
 * otherwise (or by its timeout).
 */
@FunctionalInterface
public interface ErrorDialogAction {

    /** Does nothing. */
    ErrorDialogAction DEFAULT = choice -> {
    };

    void run(int choice);
}
