/*
 * Author display styles, each tied to the preference string it is stored as; fromKey maps a stored
 * string back and returns fallback for null or unknown keys.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public enum AuthorStyle {
    compact("compact"),
    full("full"),
    withEmail("email");

    protected final String key;

    private AuthorStyle(String key) {
        this.key = key;
    }

    protected static AuthorStyle fromKey(@Nullable String key, AuthorStyle fallback) {
        if (compact.key.equals(key)) {
            return compact;
        } else if (full.key.equals(key)) {
            return full;
        } else if (withEmail.key.equals(key)) {
            return withEmail;
        }
        return fallback;
    }
}
