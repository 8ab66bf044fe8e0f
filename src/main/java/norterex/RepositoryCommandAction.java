package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.norterex.AppEnvironment;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Git Command... of a repository window: asks for a git command line and runs it in the selected
 * repository; the command, its output and its exit code go to the window's output.
 */
class RepositoryCommandAction extends SelectionAction {
    protected final RepositoryCommandRunner runner;
    protected final AppEnvironment env;
    protected final UiContext uiContext;

    RepositoryCommandAction(@NotNull ItemSelectionModel model, @NotNull ActionContext ctx, @NotNull RepositoryCommandRunner runner, @NotNull TaskGroup tasks,
                            @NotNull AppEnvironment env, @NotNull UiContext uiContext) {
        super(model, ctx);
        this.runner = runner;
        this.env = env;
        this.uiContext = uiContext;
        setText("Git Command...");
        initialize();
    }

    @Override
    protected boolean isEnabled(@NotNull ItemSelectionModel model) {
        return getRepository(model) != null;
    }

    @Override
    protected boolean isVisible(@NotNull ItemSelectionModel model) {
        return true;
    }

    /**
     * The repository the command runs in.
     */
    @Nullable
    protected GitEnvironment getRepository(@NotNull ItemSelectionModel model) {
        return model.getSingleItem();
    }

    @Override
    protected void perform(@NotNull ItemSelectionModel model) {
        final GitEnvironment repository = getRepository(model);
        final String line = env.getDialogs().askText("Git Command", "Run in " + repository.getPath() + ":\ngit", "", uiContext);
        final List<String> words = line != null ? split(line) : List.of();
        if (words.isEmpty()) {
            return;
        }
        runner.run(repository, words.get(0), words.subList(1, words.size()), null);
    }

    /**
     * The words of a command line: separated by white space, a quoted part ("..." or '...') being
     * one word without its quotes.
     */
    @NotNull
    static List<String> split(@NotNull String line) {
        final List<String> words = new ArrayList<>();
        final StringBuilder word = new StringBuilder();
        char quote = 0;
        boolean inWord = false;
        for (char c : line.toCharArray()) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                } else {
                    word.append(c);
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
                inWord = true;
            } else if (Character.isWhitespace(c)) {
                if (inWord) {
                    words.add(word.toString());
                    word.setLength(0);
                    inWord = false;
                }
            } else {
                word.append(c);
                inWord = true;
            }
        }
        if (inWord) {
            words.add(word.toString());
        }
        return words;
    }
}
