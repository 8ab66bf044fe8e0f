package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The view whose selection a selection model reads: its selected tree nodes, its selected list
 * entries and its top list.
 */
public interface ListView {

    @NotNull
    Object getModelRoot();

    /** The listener runs whenever the view's selection changes. */
    void addListener(@NotNull Runnable listener);

    boolean isDisposed();

    /** The selected {@link RepositoryNode}s. */
    @NotNull
    Set getSelectedNodes();

    /** Selects the shown nodes that the set holds, instead of the current selection. */
    void setSelectedNodes(@NotNull Set nodes);

    @NotNull
    List getSelectionList();

    @Nullable
    Object getCurrentSelection();

    @NotNull
    List getTopList();
}
