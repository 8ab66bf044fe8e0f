package norterex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The columns (commit fields) a log filter searches, each enabled or not. Its id names the set of
 * enabled columns, so that two filters with the same text over other columns differ.
 */
public final class ColumnSet {
    private final Map<String, Boolean> enabled = new LinkedHashMap<>();

    /**
     * Adds a column.
     *
     * @param enabled  whether it is searched
     * @param standard whether it belongs to the default columns (searched after a reset)
     */
    public void addColumn(@NotNull String id, boolean enabled, boolean standard) {
        this.enabled.put(id, enabled);
        if (standard) {
            standardColumns.add(id);
        }
    }

    private final List<String> standardColumns = new ArrayList<>();

    public boolean isColumnEnabled(@NotNull String id) {
        return Boolean.TRUE.equals(enabled.get(id));
    }

    public void setColumnEnabled(@NotNull String id, boolean value) {
        if (enabled.containsKey(id)) {
            enabled.put(id, value);
        }
    }

    /** Searches the default columns only. */
    public void reset() {
        enabled.replaceAll((id, value) -> standardColumns.contains(id));
    }

    /** The enabled columns' ids, joined by commas. */
    @NotNull
    public String getId() {
        final List<String> ids = new ArrayList<>();
        enabled.forEach((id, value) -> {
            if (value) {
                ids.add(id);
            }
        });
        return String.join(",", ids);
    }
}
