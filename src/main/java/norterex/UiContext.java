package norterex;

/**
 * The opaque parent of dialogs: a dialog opened with it is placed over (and modal to) the window
 * the context stands for. Only the UI layer looks inside.
 */
public interface UiContext {
}
