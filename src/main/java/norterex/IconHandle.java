package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

/**
 * An icon a graph row's label is painted with.
 */
public record IconHandle(@NotNull Image image) {
}
