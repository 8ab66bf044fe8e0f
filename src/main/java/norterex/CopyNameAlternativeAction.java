package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Copy Name with the modifier key: puts the names of the selected files on the clipboard, one
 * per line (Copy Name itself copies those of the repositories).
 */
final class CopyNameAlternativeAction extends SelectedFilesAction {
    CopyNameAlternativeAction(@NotNull ItemSelectionModel model, @NotNull ActionContext ctx) {
        super(model, ctx);
        initialize();
    }

    @Override
    protected void perform(@NotNull ItemSelectionModel model) {
        final List<String> lines = new ArrayList<>();
        for (Labelled file : LocalChanges.selectedFiles(model)) {
            lines.add(file.getPath().getName());
        }
        Dpi.copyToClipboard(String.join("\n", lines), Display.getCurrent());
    }
}
