/*
 * Turns selected files into .gitignore lines: perform asks which kind, patterns builds them
 * through escape, and IgnoreJob appends them to the .gitignore of the first selected file's
 * repository root, then reports the change.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Local > Ignore: adds the selected files to the .gitignore of the repository root, as their
 * exact paths, by their name anywhere, or by their extension, as the user chooses.
 */
final class IgnoreAction extends SelectedFilesAction {
    IgnoreAction(@NotNull ItemSelectionModel model, @NotNull ActionContext ctx) {
        super(model, ctx);
        setText(IgnoreTexts.title());
        initialize();
    }

    @Override
    protected void perform(@NotNull ItemSelectionModel model) {
        final List<Labelled> files = LocalChanges.selectedFiles(model);
        // With nothing selected, no dialog is shown.
        if (files.isEmpty()) {
            return;
        }
        final int choice = LocalChanges.dialogs().choose(IgnoreTexts.toolbarTitle(), IgnoreTexts.tooltip(),
                List.of("Ignore exactly these paths", "Ignore files of these names anywhere", "Ignore files with these extensions"), 0,
                ctx.getUiContext());
        // Only a choice of 0 or more writes anything; the index goes to patterns as is, so the
        // three labels must keep the order patterns expects.
        if (choice >= 0) {
            // Every pattern goes to the repository of the first selected file.
            LocalChanges.run(ctx, new IgnoreJob(files.get(0).getEnvironment(), patterns(files, choice)), "Ignore");
        }
    }

    /** The .gitignore lines: choice 0 the root-anchored paths, 1 the names, 2 "*.extension". */
    @NotNull
    static List<String> patterns(@NotNull List<? extends Labelled> files, int choice) {
        final List<String> patterns = new ArrayList<>();
        for (Labelled file : files) {
            final String name = file.getPath().getName();
            final int dot = name.lastIndexOf('.');
            // For src/app.log, choice 0 gives "/src/app.log", 1 gives "app.log" and 2 gives
            // "*.log"; with no dot, or only a leading one as in .env, choice 2 falls back to the
            // name.
            final String pattern = choice == 0 ? "/" + escape(file.getPath().getPath())
                    : choice == 2 && dot > 0 ? "*" + escape(name.substring(dot)) : escape(name);
            // Drops repeats and keeps first-seen order, so two .log files yield a single "*.log".
            if (!patterns.contains(pattern)) {
                patterns.add(pattern);
            }
        }
        return patterns;
    }

    /** Quotes the characters that .gitignore would otherwise read as glob, comment or negation syntax. */
    @NotNull
    private static String escape(@NotNull String text) {
        final StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '\\' || c == '*' || c == '?' || c == '[') {
                sb.append('\\');
            }
            sb.append(c);
        }
        // Quotes a leading # or ! so the line is read as neither a comment nor a negation:
        // "#notes" becomes "\#notes".
        if (sb.length() > 0 && (sb.charAt(0) == '#' || sb.charAt(0) == '!')) {
            sb.insert(0, '\\');
        }
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ' ') {
            // Git strips a trailing space, so a backslash goes before it: "a " becomes "a\ ".
            sb.insert(sb.length() - 1, '\\');
        }
        return sb.toString();
    }

    /** Appends the patterns to the .gitignore of the repository root. */
    static final class IgnoreJob extends GitOperation {
        private final List<String> patterns;

        IgnoreJob(@NotNull GitEnvironment root, @NotNull List<String> patterns) {
            super(root);
            this.patterns = patterns;
        }

        @Nullable
        @Override
        protected OperationResult execute(@NotNull Labelled target, @NotNull ClientEnvironment env, @NotNull OperationContext ctx,
                                          @NotNull PromptPolicy prompt, @NotNull ProgressDialog dialog, @NotNull CommitFilter filter) throws GitException {
            // Always the root's .gitignore, never one in a subdirectory.
            final Path ignoreFile = getRoot().getPath().resolve(".gitignore");
            try {
                final String old = Files.exists(ignoreFile) ? Files.readString(ignoreFile, StandardCharsets.UTF_8) : "";
                // Without a final newline in the old content, the first pattern would join its
                // last line; an old "build" gets "\n" before the patterns.
                final String separator = old.isEmpty() || old.endsWith("\n") ? "" : "\n";
                // CREATE with APPEND makes a missing file and otherwise keeps the existing
                // content.
                Files.writeString(ignoreFile, separator + String.join("\n", patterns) + "\n", StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                throw new GitException("Writing " + ignoreFile + " failed.", e);
            }
            // Reached only when the write succeeded.
            prompt.notifyChanged(getRoot(), "ignore", true);
            return null;
        }
    }
}
