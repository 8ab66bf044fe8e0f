/*
 * Gathers the nine submodule actions behind one button. The button is enabled when its own base
 * check passes and any of the nine is enabled. On use it lists the enabled ones by label and
 * triggers the chosen one. LABELS and the actions array are matched by index, so both must keep
 * the same order.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The Submodules button: offers those of the nine submodule commands that apply to the selection
 * (add, update, sync, initialize, reset, remove, unregister, check out, open) and runs the chosen
 * one.
 */
final class SubmoduleMenuAction extends LoggingInit {
    private static final String[] LABELS = {"Add", "Update", "Sync", "Initialize", "Reset", "Remove", "Unregister", "Check Out", "Open"};

    private final ItemSelectionModel selection;
    private final LoggingInit[] actions;

    SubmoduleMenuAction(@NotNull ItemSelectionModel selection, @NotNull LoggingInit add, @NotNull LoggingInit update, @NotNull LoggingInit sync,
                        @NotNull LoggingInit init, @NotNull LoggingInit reset, @NotNull LoggingInit remove, @NotNull LoggingInit unregister,
                        @NotNull LoggingInit checkout, @NotNull LoggingInit open) {
        super("Submodules");
        this.selection = selection;
        this.actions = new LoggingInit[]{add, update, sync, init, reset, remove, unregister, checkout, open};
        // Selection changes make the button refresh its enabled state, which isEnabled below
        // derives from the nine actions.
        selection.addListener(this::updateEnabled);
    }

    /** The commands in menu order. */
    @NotNull
    List<LoggingInit> getActions() {
        return List.of(actions);
    }

    @Override
    protected boolean isEnabled() {
        if (!super.isEnabled()) {
            return false;
        }
        for (LoggingInit action : actions) {
            if (action.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void execute() {
        // Only the actions enabled at this moment are offered; the first becomes the preselected
        // text, or an empty string when none is enabled.
        final List<String> labels = new ArrayList<>();
        for (int i = 0; i < actions.length; i++) {
            if (actions[i].isEnabled()) {
                labels.add(LABELS[i]);
            }
        }
        final InputDialog dialog = new InputDialog(labels.isEmpty() ? "" : labels.get(0), "sgSubmoduleMenu", Icons.defaultIcon(), "Submodules",
                "Select the submodule command.", ApplicationThread.getMain().getUiContext()) {
            @Override
            protected void validateInput(String text, @NotNull String initialText) throws EditorRejectedException {
                // Rejects typed text that matches none of the offered labels.
                if (!labels.contains(text)) {
                    throw new EditorRejectedException("Please select one of the commands.");
                }
            }
        };
        dialog.setProposals(labels);
        RepositoryJobHandler.open(dialog, label -> {
            // The labels are distinct, so at most one action fires; its enabled state is not
            // checked again here.
            for (int i = 0; i < actions.length; i++) {
                if (LABELS[i].equals(label)) {
                    actions[i].trigger();
                }
            }
        });
    }
}
