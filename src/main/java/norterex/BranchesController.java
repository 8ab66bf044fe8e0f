package norterex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The branches pane of the log window: a tree of the refs, with its actions, the actions run on
 * a double click (primary) or a middle click (secondary), and its menus.
 */
public final class BranchesController {
    private final Object commandSupport;
    private final ActionGroup actionGroup;
    private final BranchesOptions options;
    private final EventBus eventBus;
    private final BranchesSelectionHandler selectionHandler;
    private final TreeModelStore treeModelStore;
    private final Map<String, String> boundActions = new LinkedHashMap<>();
    private final List<LoggingInit> actions = new ArrayList<>();
    @Nullable
    private Tree tree;
    @Nullable
    private ActionContext actionContext;
    @Nullable
    private MenuCustomizer menuCustomizer;
    @Nullable
    private Menu2 contextMenu;
    @Nullable
    private CommitSupplier commitSupplier;
    @Nullable
    private String secondaryActionId;
    @Nullable
    private ActionContext secondaryActionContext;
    @Nullable
    private BranchOverviewModel overviewModel;

    private BranchesController(@NotNull Object commandSupport, @NotNull ActionGroup actionGroup, @NotNull BranchesOptions options, @NotNull EventBus eventBus, @NotNull BranchesSelectionHandler selectionHandler,
            @NotNull TreeModelStore treeModelStore) {
        this.commandSupport = commandSupport;
        this.actionGroup = actionGroup;
        this.options = options;
        this.eventBus = eventBus;
        this.selectionHandler = selectionHandler;
        this.treeModelStore = treeModelStore;
    }

    /**
     * The controller is added to the action group.
     */
    @NotNull
    public static BranchesController create(@NotNull Object commandSupport, @NotNull ActionGroup actionGroup, @NotNull BranchesOptions options, @NotNull EventBus eventBus,
            @NotNull BranchesSelectionHandler selectionHandler, @NotNull TreeModelStore treeModelStore) {
        BranchesController controller = new BranchesController(commandSupport, actionGroup, options, eventBus, selectionHandler, treeModelStore);
        ActionGroups.add(actionGroup, controller);
        return controller;
    }

    @NotNull
    public Pane createPane(@NotNull String id, @NotNull PaneRegistry registry) {
        return new Pane(id, "Branches", registry) {
            @Override
            @NotNull
            protected Control createControl(@NotNull Composite parent) {
                tree = new Tree(parent, SWT.MULTI | SWT.V_SCROLL);
                tree.addListener(SWT.DefaultSelection, event -> runPrimaryAction(event.item != null ? event.item.getData() : null));
                tree.addListener(SWT.MouseUp, event -> {
                    if (event.button == 2) {
                        TreeItem item = ((Tree) event.widget).getItem(new Point(event.x, event.y));
                        runSecondaryAction(item != null ? item.getData() : null);
                    }
                });
                if (overviewModel != null) {
                    overviewModel.setTree(tree);
                }
                return tree;
            }
        };
    }

    public void initialize() {
        if (tree != null) {
            tree.setEnabled(true);
        }
    }

    public void clearSelection() {
        if (tree != null && !tree.isDisposed()) {
            tree.deselectAll();
        }
    }

    /**
     * Removes every ref shown.
     */
    public void clear() {
        if (tree != null && !tree.isDisposed()) {
            tree.removeAll();
        }
    }

    /** The model that lists the shown repository's branches, tags and stashes in the pane. */
    public void setOverviewModel(@NotNull BranchOverviewModel overviewModel) {
        this.overviewModel = overviewModel;
    }

    /** Builds the builder of the pane's context menu for the selected rows. */
    public void setRowMenu(@NotNull java.util.function.Function<List<LogRow>, MenuBuilderBase> menuFactory) {
        if (overviewModel != null) {
            overviewModel.setMenuFactory(menuFactory);
        }
    }

    /** Lists the refs of the repository anew, in the background; call off the UI thread. */
    public void showRepository(@Nullable GitEnvironment repository) {
        if (overviewModel != null) {
            overviewModel.setSelection(repository, false, true);
        }
    }

    public void setMenuCustomizer(@NotNull MenuCustomizer menuCustomizer) {
        this.menuCustomizer = menuCustomizer;
    }

    public void setActions(@NotNull List<LoggingInit> actions, @NotNull ActionContext actionContext) {
        this.actions.clear();
        this.actions.addAll(actions);
        this.actionContext = actionContext;
    }

    /**
     * The pane's own action id is run as the window's action id on the commits the supplier gives.
     */
    public void bindPrimaryAction(@NotNull String id, @NotNull String actionId, @NotNull ActionContext actionContext, @NotNull CommitSupplier commitSupplier) {
        boundActions.put(id, actionId);
        this.actionContext = actionContext;
        this.commitSupplier = commitSupplier;
    }

    public void bindSecondaryAction(@NotNull String id, @NotNull String actionId, @NotNull ActionContext actionContext, @NotNull CommitSupplier commitSupplier) {
        boundActions.put(id, actionId);
        this.secondaryActionId = actionId;
        this.secondaryActionContext = actionContext;
    }

    /**
     * A double click or Enter on a branch: its commit is selected in the commit table, and the
     * window's action bound as the pane's primary one (Check Out) runs on it.
     */
    private void runPrimaryAction(@Nullable Object row) {
        runAction(row, boundActions.get(LogActionIds.BRANCHES_CHECKOUT), actionContext);
    }

    /** A middle click on a branch runs the secondary action the same way. */
    private void runSecondaryAction(@Nullable Object row) {
        runAction(row, secondaryActionId, secondaryActionContext);
    }

    private void runAction(@Nullable Object row, @Nullable String actionId, @Nullable ActionContext context) {
        if (!(row instanceof BranchItem branch) || actionId == null || context == null) {
            return;
        }
        selectionHandler.branchSelected(Commit.create(branch.getInfo().getId(), false, PushState.unknown, null, false, true), branch.getRef());
        ActionKey key = ActionKey.byId(actionId);
        LoggingInit action = context.getAction(key != null ? key : new ActionKey(actionId));
        if (action != null) {
            action.trigger();
        }
    }

    /**
     * The window's action id bound to the pane's id, or null.
     */
    @Nullable
    public String getBoundAction(@NotNull String id) {
        return boundActions.get(id);
    }

    public void setContextMenu(@NotNull Menu2 menu) {
        contextMenu = menu;
    }

    /**
     * Adds the pane's context menu, once set, to the menu being customized.
     */
    public void fillMenu(@NotNull Menu2 menu) {
        if (contextMenu != null) {
            menu.addSubmenu(contextMenu);
        }
    }
}
