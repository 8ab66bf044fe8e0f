package norterex;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Sets the locale the program formats with: the "locale" setting (a language tag such as "de-DE"),
 * else English, which the program's texts are written in, keeping the user's formats.
 */
public final class LocaleSetup {
    private LocaleSetup() {
    }

    public static void init(@NotNull AppEnv env) {
        final String tag = Defaults.getString("locale", null);
        if (tag != null && !tag.isBlank()) {
            Locale.setDefault(Locale.forLanguageTag(tag.trim()));
            return;
        }
        Locale.setDefault(Locale.Category.DISPLAY, Locale.ENGLISH);
    }
}
