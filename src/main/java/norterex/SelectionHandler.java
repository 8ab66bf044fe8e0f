package norterex;

/**
 * Shows on a window's cursor what the window is doing: busy with a task, or over something the
 * mouse can select.
 */
public interface SelectionHandler {
    void setBusy(boolean busy);

    void setSelecting(boolean selecting);
}
