package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The history model of a repository context: the host of its file table.
 */
public interface HistoryModel {

    @NotNull
    LoadSettings getTableHost();
}
