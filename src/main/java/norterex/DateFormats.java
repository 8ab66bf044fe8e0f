package norterex;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.jetbrains.annotations.NotNull;

/**
 * The date formats of a settings section: the patterns under {@code dateFormat} and
 * {@code dateTimeFormat}, else the locale's medium formats.
 */
public final class DateFormats {
    private final ConfigNode settings;

    public DateFormats(@NotNull ConfigNode settings) {
        this.settings = settings;
    }

    @NotNull
    public DateFormat getDateFormat() {
        String pattern = settings.getString("dateFormat", null);
        return pattern != null ? new SimpleDateFormat(pattern) : DateFormat.getDateInstance(DateFormat.MEDIUM);
    }

    @NotNull
    public DateFormat getDateTimeFormat() {
        String pattern = settings.getString("dateTimeFormat", null);
        return pattern != null ? new SimpleDateFormat(pattern) : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    }
}
