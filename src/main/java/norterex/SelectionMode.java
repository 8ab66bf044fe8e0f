/*
 * Selection modes carried by a Revelation and returned by its getMode.
 */
package norterex;

public enum SelectionMode {
    PRESERVE,
    EXTEND,
    SET;

    private SelectionMode() {
    }
}
