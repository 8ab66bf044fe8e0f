package norterex;

import java.text.DateFormat;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * The preferences the hosting providers read: whether the integration is on, the date format of
 * comments and the settings of the comment dialogs.
 */
public interface HostingPreferences {
    /** Whether the hosting provider integration is on. */
    @NotNull
    HostingProviderPreference getHostingSettings();

    @NotNull
    Display getDisplaySettings();

    @NotNull
    Comments getCommentSettings();

    /** The hosting accounts of hosting-providers.yml the providers connect with. */
    @NotNull
    HostingProviders getAccounts();

    interface Display {
        @NotNull
        DateFormat getDateFormat();
    }

    interface Comments {
        @NotNull
        Supplier<DialogSettings> getEditorOptions();
    }
}
