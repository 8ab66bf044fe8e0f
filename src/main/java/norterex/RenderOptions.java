package norterex;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;

/**
 * How the rows of the branches view are written: the format of the dates they show.
 */
public final class RenderOptions {
    private final DateFormat dateFormat;

    public RenderOptions(@NotNull DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    @NotNull
    public DateFormat getDateFormat() {
        return dateFormat;
    }
}
