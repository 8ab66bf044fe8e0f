package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The Search command of a repository window: asks for a text and lists the commits whose message
 * contains it, the files whose path contains it and the branches and tags whose name contains it,
 * ignoring case.
 */
final class SearchHandler implements SelectionActionHandler {
    private final ActionContext context;

    SearchHandler(@NotNull ActionContext context) {
        this.context = context;
    }

    @Override
    public boolean isEnabled(@NotNull ItemSelectionModel selection) {
        return selection.getSingleItem() != null;
    }

    @Override
    public void perform(@NotNull ItemSelectionModel selection) {
        final String text = new SwtActionDialogs().askText("Search", "Search for commits, files and branches containing:", "", context.getUiContext());
        if (text == null || text.isEmpty()) {
            return;
        }
        final String result = search(context.getServiceLocator().getCommandLauncher(), selection.requireSingleItem().getPath(), text);
        MessageDialogs.showMessage("search", "Search", result.isEmpty() ? "Nothing contains '" + text + "'." : "Found for '" + text + "':", result, true, context.getUiContext());
    }

    /**
     * The commits, files and refs of the repository containing the text, one per line, each group
     * under its heading; empty when nothing matched.
     */
    @NotNull
    static String search(@NotNull FileOps executor, @NotNull Path repository, @NotNull String text) {
        final String commits = CompareHandler.git(executor, repository, "log",
                List.of("--all", "--regexp-ignore-case", "--fixed-strings", "--grep=" + text, "--format=%h %s"));
        final String pattern = ":(icase)*" + text + "*";
        final String files = CompareHandler.git(executor, repository, "ls-files", List.of("--", pattern));
        final StringBuilder refs = new StringBuilder();
        for (String ref : CompareHandler.git(executor, repository, "for-each-ref", List.of("--format=%(refname:short)", "refs/heads", "refs/remotes", "refs/tags")).split("\n")) {
            if (!ref.isEmpty() && ref.toLowerCase().contains(text.toLowerCase())) {
                refs.append(ref).append('\n');
            }
        }
        final StringBuilder result = new StringBuilder();
        append(result, "Commits", commits);
        append(result, "Files", files);
        append(result, "Branches and tags", refs.toString());
        return result.toString();
    }

    private static void append(@NotNull StringBuilder result, @NotNull String heading, @NotNull String lines) {
        if (!lines.isBlank()) {
            result.append(heading).append(":\n").append(lines.strip()).append("\n\n");
        }
    }
}
