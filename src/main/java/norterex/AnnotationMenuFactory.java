package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Fills the popup menu of an annotate table for the selected lines.
 */
@FunctionalInterface
public interface AnnotationMenuFactory {

    void fill(@NotNull ActionMenu menu, @NotNull List<AnnotatedLine> annotations);
}
