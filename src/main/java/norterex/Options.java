package norterex;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs work off the UI thread; what the work must do on the UI thread it hands to
 * {@link ApplicationThread}. As view settings, they show dates as the hosting display settings do.
 */
public interface Options extends ViewSettings {
    void execute(@NotNull Runnable runnable);

    /** The settings of the text components, where these options know them; null otherwise. */
    @Nullable
    default ConfigNode getTextSettings() {
        return null;
    }

    /**
     * The settings of the JIRA issue lookup; none unless the owner of these options serves them
     * (while its licence covers the feature).
     */
    @Nullable
    default JiraSettings getJiraSettings() {
        return null;
    }

    /** Medium date and short time in the default locale, as the hosting display settings show dates. */
    @Override
    @NotNull
    default DateSettings getDateSettings() {
        return () -> DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    }
}
