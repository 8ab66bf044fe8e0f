package norterex;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * Date helpers.
 */
public final class DateUtils {
    private DateUtils() {
    }

    /**
     * Midnight (local time) of the day; month 1 is January.
     */
    @NotNull
    public static Date create(int year, int month, int day) {
        return Date.from(LocalDate.of(year, month, day).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
