package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Copy Path with the modifier key: puts the full paths of the selected files on the clipboard,
 * one per line (Copy Path itself copies those of the repositories).
 */
final class CopyPathAlternativeAction extends SelectedFilesAction {
    CopyPathAlternativeAction(@NotNull ItemSelectionModel model, @NotNull ActionContext ctx) {
        super(model, ctx);
        initialize();
    }

    @Override
    protected void perform(@NotNull ItemSelectionModel model) {
        final List<String> lines = new ArrayList<>();
        for (Labelled file : LocalChanges.selectedFiles(model)) {
            lines.add(Labelled.toPath(file).toString());
        }
        Dpi.copyToClipboard(String.join("\n", lines), Display.getCurrent());
    }
}
