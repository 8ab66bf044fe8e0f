package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The preferences of a view split by part: the part "git.log.files" holds the keys
 * "git.log.files.*".
 */
interface PreferenceSections
{
    @NotNull
    PreferenceStore get(@NotNull String part);

    /** The node of a part: its preferences, as {@link #get}. */
    @NotNull
    default PreferenceStore getNode(@NotNull String part) {
        return get(part);
    }
}
