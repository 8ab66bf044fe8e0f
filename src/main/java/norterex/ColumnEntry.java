/*
 * Immutable record of a column, its full preference key, its default visibility and its
 * ColumnHandler.
 */
package norterex;

class ColumnEntry {
    final GraphColumnBase column;
    final String key;
    final boolean enabled;
    final ColumnHandler handler;

    protected ColumnEntry(GraphColumnBase column, String key, boolean enabled, ColumnHandler handler) {
        this.column = column;
        this.key = key;
        this.enabled = enabled;
        this.handler = handler;
    }
}
