package norterex;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;

/**
 * The display settings a view formats its content with.
 */
public interface ViewSettings
{
    @NotNull
    DateSettings getDateSettings();

    /**
     * How dates are shown, e.g. the commit date of a submodule in a diff.
     */
    interface DateSettings
    {
        @NotNull
        DateFormat getFormat();
    }
}
