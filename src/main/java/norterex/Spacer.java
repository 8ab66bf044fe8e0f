package norterex;

/**
 * A width shared by a layout column and the control that sets it, so the column lines up with
 * that control (the annotate header with the table's commit columns).
 */
public final class Spacer {
    private int width;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
