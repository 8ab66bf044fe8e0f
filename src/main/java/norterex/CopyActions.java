/*
 * Factory for two clipboard actions that differ only in the function turning each selected
 * repository's path into a line of text. Both share one private SelectionAction subclass, which is
 * always visible and enabled while at least one item is selected.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The Copy Path and Copy Name commands of a repository window: put the full paths, or the
 * directory names, of the selected repositories on the clipboard, one per line.
 */
final class CopyActions {
    private CopyActions() {
    }

    @NotNull
    static LoggingInit copyPath(@NotNull ItemSelectionModel model, @NotNull ActionContext ctx) {
        return new CopyAction(model, ctx, Path::toString);
    }

    @NotNull
    static LoggingInit copyName(@NotNull ItemSelectionModel model, @NotNull ActionContext ctx) {
        // getFileName is null for a root path such as "/", so the whole path is copied then;
        // "/home/u/repo" gives "repo".
        return new CopyAction(model, ctx, path -> path.getFileName() != null ? path.getFileName().toString() : path.toString());
    }

    private static final class CopyAction extends SelectionAction {
        private final Function<Path, String> text;

        CopyAction(@NotNull ItemSelectionModel model, @NotNull ActionContext ctx, @NotNull Function<Path, String> text) {
            super(model, ctx);
            this.text = text;
            initialize();
        }

        @Override
        protected boolean isEnabled(@NotNull ItemSelectionModel model) {
            return !model.getSelectedItems().isEmpty();
        }

        @Override
        protected boolean isVisible(@NotNull ItemSelectionModel model) {
            return true;
        }

        @Override
        protected void perform(@NotNull ItemSelectionModel model) {
            final List<String> lines = new ArrayList<>();
            for (Object item : model.getSelectedItems()) {
                // Every selected item must be a RepoRoot, or the cast throws ClassCastException.
                lines.add(text.apply(((RepoRoot) item).getPath()));
            }
            // Lines are joined without a trailing newline, so selections "a" and "b" copy "a\nb";
            // Display.getCurrent is null off the UI thread.
            Dpi.copyToClipboard(String.join("\n", lines), Display.getCurrent());
        }
    }
}
