/*
 * Holds the graph's column definitions and author display settings, each persisted under a key
 * built from keyPrefix. Subclasses register columns with addColumn. init must then run once to
 * bind the graph and listener and read the author settings, and loadColumns applies stored
 * visibility. The author setters persist the new value and reload the graph.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ColumnConfig2 {
    private final List columns; // ColumnEntry
    private final String keyPrefix;
    private final String authorStyleKey;
    private final String authorOnlyIfChangedKey;
    private final PreferenceStore settings;
    private HitTester graph;
    private ColumnListener listener;
    private AuthorStyle authorStyle;
    private boolean authorOnlyIfChanged;

    protected ColumnConfig2(@NotNull String keyPrefix, @NotNull PreferenceStore settings) {
        this.columns = new ArrayList();
        this.authorStyle = AuthorStyle.full;
        this.keyPrefix = keyPrefix;
        this.authorStyleKey = keyPrefix + ".authorStyle";
        this.authorOnlyIfChangedKey = keyPrefix + ".authorOnlyIfChanged";
        this.settings = settings;
    }

    protected final void addColumn(String label, GraphColumnBase column, String key, boolean enabled) {
        // Example: prefix "log" and key "date" give the preference key "log.columns.date".
        String fullKey = this.keyPrefix + ".columns." + key;
        this.columns.add(new ColumnEntry(column, fullKey, enabled, new ColumnHandler(label, column, settings, fullKey, this)));
    }

    public void init(HitTester graph, ColumnListener listener) {
        // init may run only once; refresh before init would reach a null graph.
        Assertions.assertTrue(this.graph == null);
        Assertions.assertTrue(this.listener == null);
        this.graph = graph;
        this.listener = listener;
        // The current style is the default, and an unknown stored string keeps it.
        this.authorStyle = AuthorStyle.fromKey(this.settings.getString(this.authorStyleKey, this.authorStyle.key), this.authorStyle);
        this.authorOnlyIfChanged = this.settings.getBoolean(this.authorOnlyIfChangedKey, true);
    }

    public void loadColumns() {
        Iterator i$ = this.columns.iterator();

        while (i$.hasNext()) {
            ColumnEntry entry = (ColumnEntry) i$.next();
            // A column with no stored value uses its entry's enabled flag as default visibility.
            entry.column.setVisible(this.settings.getBoolean(entry.key, entry.enabled));
            entry.handler.refresh();
        }

    }

    /**
     * Only columns whose isEnabled is true contribute their handler to the menu.
     */
    public void collectVisibleColumns(MenuBuilder builder) {
        Iterator i$ = this.columns.iterator();

        while (true) {
            ColumnEntry entry;
            do {
                if (!i$.hasNext()) {
                    return;
                }

                entry = (ColumnEntry) i$.next();
            } while (!entry.column.isEnabled());

            builder.add(entry.handler);
        }
    }

    public void refresh() {
        this.graph.reload();
    }

    public AuthorStyle getAuthorStyle() {
        return this.authorStyle;
    }

    /**
     * Persists first, then reloads the graph so the new style takes effect.
     */
    public void setAuthorStyle(AuthorStyle newStyle) {
        this.authorStyle = newStyle;
        this.settings.putString(this.authorStyleKey, newStyle.key);
        this.refresh();
    }

    public boolean isAuthorOnlyIfChanged() {
        return this.authorOnlyIfChanged;
    }

    public void setAuthorOnlyIfChanged(boolean onlyIfChanged) {
        this.authorOnlyIfChanged = onlyIfChanged;
        this.settings.putBoolean(this.authorOnlyIfChangedKey, onlyIfChanged);
        this.refresh();
    }
}
