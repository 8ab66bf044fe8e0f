package norterex;

/**
 * A view that can scroll to and select a line of its file.
 */
public interface LineNavigable {

    /** Goes to the zero-based line. */
    void goToLine(int line);
}
