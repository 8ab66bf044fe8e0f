package norterex;

/**
 * The distances of the user interface, in pixels: the margin around a view, the gap between
 * controls, and the indent of nested content.
 */
public final class Spacing {
    public final int margin;
    public final int gap;
    public final int indent;

    public Spacing(int margin, int gap, int indent) {
        this.margin = margin;
        this.gap = gap;
        this.indent = indent;
    }
}
