package norterex;

import java.util.Locale;

/**
 * Facts about the user's locale.
 */
public final class LocaleInfo {
    private LocaleInfo() {
    }

    public static boolean isChina() {
        return "CN".equals(Locale.getDefault().getCountry());
    }
}
