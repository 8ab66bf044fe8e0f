package norterex;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;

/**
 * What the review handler needs of the application: whether reviews are available, the date
 * format, and the settings of its dialogs.
 */
public interface ReviewContext {
    @NotNull
    Availability getAvailability();

    @NotNull
    Formats getFormats();

    @NotNull
    Dialogs getDialogs();

    /** The context pull request replies are rendered with. */
    @NotNull
    RenderContext getRendering();

    interface Availability {
        boolean isAvailable();
    }

    interface Formats {
        @NotNull
        DateFormat getDateFormat();
    }

    interface Dialogs {
        @NotNull
        Host getHost();
    }

    interface Host {
        /** Where the dialogs keep their sizes. */
        @NotNull
        DialogSettings getShell();
    }
}
