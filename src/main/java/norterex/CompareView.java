package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A view of a window (the frame, in the part of it for the repository) that compares two versions
 * of a file: a header naming the compared commits and a unified diff of the lines (removed lines with "-", added lines with "+", a few lines of
 * context around each hunk, as many as the preference "compare.contextLines" says).
 */
public class CompareView {
    private final String title;
    private final Settings settings;
    private final PreferenceStore preferences;
    private final String description;
    private final GitEnvironment fileSystem;
    private final Label header;
    private final StyledText text;
    @Nullable private CommitId origin;
    @Nullable private CompareContent compare;
    @Nullable private BlamePosition position;

    public CompareView(@NotNull String title, @NotNull AppFrame frame, @NotNull ProjectTab projectTab, @NotNull DiffOptions diffOptions,
                       @NotNull Settings settings, @NotNull PreferenceStore preferences, @NotNull ChangeNotifier changeNotifier,
                       @NotNull String description, @NotNull GitEnvironment fileSystem) {
        this.title = title;
        this.settings = settings;
        this.preferences = preferences;
        this.description = description;
        this.fileSystem = fileSystem;
        final Composite composite = new Composite(projectTab.getComposite(), SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        header = new Label(composite, SWT.WRAP);
        header.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        text = new StyledText(composite, SWT.BORDER | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        showComparison();
        // Settings that change how the diff looks show it anew.
        changeNotifier.addListener(source -> {
            if (!text.isDisposed()) {
                showComparison();
            }
        });
    }

    /**
     * Shows the comparison of the two commits for the origin commit; the result state names the
     * kind of match the compared lines were found by (the ordinal of a {@link MatchType}).
     */
    public void setComparison(@Nullable CommitId origin, @Nullable CompareContent compare, @Nullable BlameCommit left,
                              @Nullable BlameCommit right, @Nullable Integer resultState, @NotNull BlamePosition position,
                              boolean scrollToLine) {
        this.origin = origin;
        this.compare = compare;
        this.position = position;
        final StringBuilder builder = new StringBuilder(title);
        if (origin == null) {
            builder.append(": ").append(description.replace("\\/", "/").replace("*", ""));
        } else {
            builder.append(": ").append(describe(left)).append(" \u2192 ").append(describe(right));
            if (resultState != null) {
                builder.append(" (").append(MatchType.values()[resultState].name().toLowerCase().replace('_', '-')).append(" match)");
            }
        }
        header.setText(builder.toString());
        header.setToolTipText(right != null ? fileSystem.resolvePath(right.getRevision().getRepoPath()).toString() : null);
        showComparison();
        header.getParent().layout();
    }

    @Nullable
    public CommitId getOrigin() {
        return origin;
    }

    /** The blame position the comparison was shown for. */
    @Nullable
    public BlamePosition getViewState() {
        return position;
    }

    @NotNull
    private static String describe(@Nullable BlameCommit commit) {
        if (commit == null) {
            return "(none)";
        }
        final CommitInfo info = commit.getInfo();
        return commit.getRevision().getRepoPath().getPathString() + "@" + CommitNames.getShortName(commit.getRevision().getCommitId())
                + (info != null ? " " + info.getSummary() : "");
    }

    private void showComparison() {
        final List<String> lines = new ArrayList<>();
        final List<Integer> kinds = new ArrayList<>();
        if (origin != null && compare != null) {
            diff(compare, Math.max(0, preferences.getInt("compare.contextLines", 3)), lines, kinds);
        }
        text.setText(String.join("\n", lines));
        final Color removed = text.getDisplay().getSystemColor(SWT.COLOR_DARK_RED);
        final Color added = text.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN);
        final Color tab = text.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
        int offset = 0;
        for (int i = 0; i < lines.size(); i++) {
            final int kind = kinds.get(i);
            if (kind != 0) {
                text.setStyleRange(new StyleRange(offset, lines.get(i).length(), kind < 0 ? removed : kind == 1 ? added : tab, null));
            }
            offset += lines.get(i).length() + 1;
        }
        text.setTabs(settings.getDisplayOptions().getTabSize());
    }

    /**
     * The unified diff of the compare: the hunks of its status with the context lines around them;
     * a side that does not exist counts as empty. Kinds: -1 removed, 1 added, 2 hunk header, 0
     * context.
     */
    static void diff(@NotNull CompareContent compare, int context, @NotNull List<String> lines, @NotNull List<Integer> kinds) {
        final List<String> oldLines = compare.getLines() != null ? compare.getLines() : List.of();
        final List<String> newLines = compare.getOriginalLines() != null ? compare.getOriginalLines() : List.of();
        final List<LineEdit> hunks = compare.getStatus() != null ? compare.getStatus().getHunks()
                : List.of(new LineEdit("replace", 0, oldLines.size() - 1, 0, newLines.size() - 1));
        int oldShown = 0;
        for (int h = 0; h < hunks.size(); h++) {
            final LineEdit hunk = hunks.get(h);
            lines.add("@@ -" + (hunk.getOldStart() + 1) + "," + hunk.getOldCount() + " +" + (hunk.getNewStart() + 1) + "," + hunk.getNewCount() + " @@");
            kinds.add(2);
            for (int i = Math.max(oldShown, hunk.getOldStart() - context); i < hunk.getOldStart(); i++) {
                lines.add(" " + oldLines.get(i));
                kinds.add(0);
            }
            for (int i = hunk.getOldStart(); i <= hunk.getOldEnd(); i++) {
                lines.add("-" + oldLines.get(i));
                kinds.add(-1);
            }
            for (int i = hunk.getNewStart(); i <= hunk.getNewEnd(); i++) {
                lines.add("+" + newLines.get(i));
                kinds.add(1);
            }
            // The context after the hunk stops where the next hunk's own context begins.
            final int nextStart = h + 1 < hunks.size() ? hunks.get(h + 1).getOldStart() - context : oldLines.size();
            final int to = Math.min(Math.min(oldLines.size(), nextStart), hunk.getOldEnd() + 1 + context);
            for (int i = hunk.getOldEnd() + 1; i < to; i++) {
                lines.add(" " + oldLines.get(i));
                kinds.add(0);
            }
            oldShown = Math.max(to, hunk.getOldEnd() + 1);
        }
    }
}
