package norterex;

import org.eclipse.swt.graphics.Color;

/**
 * The colors the graph paints its labels with: a fill color per label and one border color.
 */
public interface ColorScheme {
    Color colorFor(GraphLabel label);

    Color getBorderColor();
}
