/*
 * Forwards every read and write to the wrapped store after putting the prefix in front of the key.
 * The caller's default is passed through unchanged, so a prefixed key that is missing yields that
 * default.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The preferences of one part of a view: every key is looked up in the view's store with the
 * part's prefix in front (for example "git.log.files." + "nameColumnWidth").
 */
final class PrefixedPreferences implements PreferenceStore
{
    @NotNull
    private final PreferenceStore store;
    @NotNull
    private final String prefix;

    private PrefixedPreferences(@NotNull PreferenceStore store, @NotNull String prefix)
    {
        this.store = store;
        this.prefix = prefix;
    }

    /**
     * The prefix is joined to the key as it is, with no separator added, so the prefix must end in
     * its own "."; wrapping a prefixed store again nests the prefixes, e.g. of(of(s, "a."), "b.")
     * reads "a.b.key".
     */
    @NotNull
    static PreferenceStore of(@NotNull PreferenceStore store, @NotNull String prefix)
    {
        return new PrefixedPreferences(store, prefix);
    }

    @Override
    public boolean getBoolean(@NotNull String key, boolean def)
    {
        return store.getBoolean(prefix + key, def);
    }

    @Override
    public int getInt(@NotNull String key, int def)
    {
        return store.getInt(prefix + key, def);
    }

    @Override
    @Nullable
    public String getString(@NotNull String key, @Nullable String def)
    {
        return store.getString(prefix + key, def);
    }

    @Override
    public void putBoolean(@NotNull String key, boolean value)
    {
        store.putBoolean(prefix + key, value);
    }

    @Override
    public void putString(@NotNull String key, @Nullable String value)
    {
        store.putString(prefix + key, value);
    }

    @Override
    public void put(@NotNull String key, int value)
    {
        store.put(prefix + key, value);
    }
}
