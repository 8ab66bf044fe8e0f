/*
 * Checked rejection of an editor's input, with an optional message.
 */
package norterex;

public final class EditorRejectedException extends Exception {
    public EditorRejectedException () {
    }

    public EditorRejectedException (String message) {
        super(message);
    }
}
