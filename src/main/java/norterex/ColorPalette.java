package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The backgrounds of annotated lines by age: from the newest revision's color to the oldest's, in
 * steps. Disposed with the display.
 */
public final class ColorPalette {
    private final List<Color> colors = new ArrayList<>();

    public ColorPalette(@NotNull Display display, @NotNull RGB newest, @NotNull RGB oldest, int steps) {
        for (int i = 0; i < steps; i++) {
            float f = steps == 1 ? 0 : (float) i / (steps - 1);
            colors.add(new Color(display, mix(newest.red, oldest.red, f), mix(newest.green, oldest.green, f), mix(newest.blue, oldest.blue, f)));
        }
        display.disposeExec(() -> colors.forEach(Color::dispose));
    }

    /** The color of the revision at index (0 the oldest) of count revisions. */
    @NotNull
    public Color getColor(int index, int count) {
        int age = count <= 1 ? 0 : (count - 1 - index) * (colors.size() - 1) / (count - 1);
        return colors.get(Math.max(0, Math.min(colors.size() - 1, age)));
    }

    private static int mix(int from, int to, float f) {
        return Math.round(from + (to - from) * f);
    }
}
