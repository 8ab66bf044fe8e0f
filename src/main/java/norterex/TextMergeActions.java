package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Text Merge: merges the text of the selected conflicting files again from the three versions,
 * writing conflict markers in the chosen style ("git checkout --merge --conflict=STYLE --
 * files"); the style is remembered in the merge options. The listener makes the action read its
 * enabled state again when the way changes are shown changes.
 */
final class TextMergeActions {
    /** The conflict marker styles of git, in the order of the dialog. */
    static final List<String> STYLES = List.of("merge", "diff3", "zdiff3");

    private TextMergeActions() {
    }

    @NotNull
    static SelectionActionHandler createHandler(@NotNull ConfigNode mergeOptions, @NotNull TextMergerService textMergerService,
                                                @NotNull ActionContext context) {
        return new SelectionActionHandler() {
            @Override
            public boolean isEnabled(@NotNull ItemSelectionModel selection) {
                return !LocalChanges.selectedFiles(selection).isEmpty();
            }

            @Override
            public void perform(@NotNull ItemSelectionModel selection) {
                final List<Labelled> files = LocalChanges.selectedFiles(selection);
                if (files.isEmpty()) {
                    return;
                }
                final int style = LocalChanges.dialogs().choose("Text Merge", "Merge the selected conflicting files again, with conflict markers of the style:",
                        STYLES, Math.max(0, STYLES.indexOf(mergeOptions.getString("conflictStyle", "merge"))), context.getUiContext());
                if (style >= 0) {
                    mergeOptions.putString("conflictStyle", STYLES.get(style));
                    LocalChanges.run(context, merge(files.get(0).getEnvironment(), files, STYLES.get(style)), "Text Merge");
                }
            }
        };
    }

    @NotNull
    static Runnable createListener(@NotNull ConfigNode mergeOptions, @NotNull TextMergerService textMergerService, @NotNull ActionContext context,
                                   @NotNull ItemSelectionModel selectionModel) {
        return () -> {
            final LoggingInit action = context.getAction(ConfigKeys.TEXT_MERGE);
            if (action != null) {
                action.updateEnabled();
            }
        };
    }

    @NotNull
    static LocalGitJob merge(@NotNull GitEnvironment root, @NotNull List<? extends Labelled> files, @NotNull String style) {
        return new LocalGitJob(root, "checkout", LocalChanges.arguments(List.of("--merge", "--conflict=" + style), files), "textMerge");
    }
}
