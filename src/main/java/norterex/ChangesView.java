package norterex;

import java.io.IOException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.miratra.io.CharsetReaderWriterFactory;
import com.miratra.io.FallbackHandler;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolTip;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The main window's changes view: the diff of the selected file between a Previous Change and a
 * Next Change side button ({@link ChangesSideButton}). It offers its blocks (hunks) to the
 * window's change navigation, and its menu stages the block at the caret of a working tree diff
 * or unstages the one of a staged diff ({@link StageBlockTask}).
 */
final class ChangesView implements ChangeNavigator {
    private static final Pattern HUNK = Pattern.compile("^@@ -(\\d+)(?:,(\\d+))? \\+(\\d+)(?:,(\\d+))? @@");
    private static final FallbackHandler CHARSET_INFO = new FallbackHandler() {
    };

    private final StyledText text;
    private final ClientFactory clients;
    private final UiContext uiContext;
    private final Options taskQueue;
    private final Runnable refresh;
    private final ConfigNode viewSettings;
    @Nullable
    private Labelled file;
    private boolean staged;
    @Nullable
    private ToolTip tip;
    /** Whether the diff shown has its sides swapped (Swap Sides of the Changes menu). */
    private boolean swapped;
    /** Whether the diff shown is the whole file (Show Whole File), one block holding all changes. */
    private boolean wholeFile;

    ChangesView(@NotNull Composite parent, @NotNull ServiceLocator services, @NotNull UiContext uiContext, @NotNull Runnable refresh) {
        this.uiContext = uiContext;
        this.taskQueue = services.getOptions();
        this.refresh = refresh;
        this.viewSettings = services.getSettings().section("view");
        this.clients = new ClientFactory(services.getFileWatcher(), services.getCommandLauncher(), new CachedConfigLookup(services::getCommandLauncher));
        final Composite panel = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(3, false);
        layout.marginWidth = layout.marginHeight = layout.horizontalSpacing = 0;
        panel.setLayout(layout);
        final ThemeColor border = new ThemeColor("table.auxiliary.foregroundDark");
        new ChangesSideButton("Previous Change", true, ChangeNavigationAction.createPrevious(this), border, panel).getButton()
                .setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, true));
        text = new StyledText(panel, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
        text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        text.setData(this);
        new ChangesSideButton("Next Change", false, ChangeNavigationAction.createNext(this), border, panel).getButton()
                .setLayoutData(new GridData(SWT.END, SWT.FILL, false, true));

        // The block item goes at the end of the view's menu, which the window may set (and fill on
        // each showing) after this view is made.
        text.addListener(SWT.MenuDetect, event -> {
            if (text.getMenu() == null) {
                text.setMenu(new Menu(text));
            }
            final Menu menu = text.getMenu();
            if (menu.getData(ChangesView.class.getName()) == null) {
                menu.setData(ChangesView.class.getName(), this);
                menu.addListener(SWT.Show, shown -> addBlockItem(menu));
            }
        });
    }

    /** Stage Block for a working tree diff, Unstage Block for a staged one; enabled in a block. */
    private void addBlockItem(@NotNull Menu menu) {
        for (MenuItem item : menu.getItems()) {
            if (item.getData() == this) {
                item.dispose();
            }
        }
        if (menu.getItemCount() > 0) {
            new MenuItem(menu, SWT.SEPARATOR).setData(this);
        }
        final MenuItem block = new MenuItem(menu, SWT.PUSH);
        block.setData(this);
        block.setText(staged ? "Unstage Block" : "Stage Block");
        block.setEnabled(file != null && hunkAt(text.getLineAtOffset(text.getCaretOffset())) >= 0);
        block.addListener(SWT.Selection, event -> applyBlock());
    }

    @NotNull
    StyledText getText() {
        return text;
    }

    /** The file whose diff the text shows, whether it is its staged diff (HEAD against index) and the whole file. */
    void setShown(@Nullable Labelled file, boolean staged, boolean wholeFile) {
        this.file = file;
        this.staged = staged;
        this.wholeFile = wholeFile;
        this.swapped = viewSettings.getBoolean(ConfigKeys.SWAP_SIDES.getId(), false);
    }

    /**
     * Moves the caret to the next (previous) block's header, in the whole file to the first line
     * of the next (previous) run of changed lines; false when there is none.
     */
    @Override
    public boolean goToChange(boolean next) {
        final int caretLine = text.getLineAtOffset(text.getCaretOffset());
        final int count = text.getLineCount();
        for (int line = next ? caretLine + 1 : caretLine - 1; line >= 0 && line < count; line += next ? 1 : -1) {
            if (wholeFile ? line > 0 && text.getLine(line).matches("[-+].*") && text.getLine(line - 1).matches("[ @].*") : text.getLine(line).startsWith("@@")) {
                text.setCaretOffset(text.getOffsetAtLine(line));
                text.setTopIndex(Math.max(0, line - 2));
                return true;
            }
        }
        return false;
    }

    @Override
    public void showMessage(boolean next, @NotNull String message) {
        if (tip == null || tip.isDisposed()) {
            tip = new ToolTip(text.getShell(), SWT.NONE);
        }
        tip.setMessage(message);
        tip.setLocation(text.toDisplay(next ? text.getSize().x - 20 : 0, 0));
        tip.setAutoHide(true);
        tip.setVisible(true);
    }

    /** The line of the header of the block the line is in, -1 outside of blocks. */
    private int hunkAt(int line) {
        for (int index = line; index >= 0; index--) {
            final String content = text.getLine(index);
            if (content.startsWith("@@")) {
                return index;
            }
            if (content.startsWith("diff ")) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Stages the block at the caret (the index gets the working tree's lines of the block) or, for
     * a staged diff, unstages it (the index gets HEAD's lines of the block back), in the
     * background; the views are read again after.
     */
    private void applyBlock() {
        final Labelled target = file;
        final int header = hunkAt(text.getLineAtOffset(text.getCaretOffset()));
        if (target == null || header < 0) {
            return;
        }
        final Matcher matcher = HUNK.matcher(text.getLine(header));
        if (!matcher.find()) {
            return;
        }
        final boolean unstage = staged;
        final boolean swap = swapped;
        final CharsetReaderWriterFactory document = new CharsetReaderWriterFactory(StandardCharsets.ISO_8859_1, CHARSET_INFO, false, CodingErrorAction.REPLACE);
        final StageBlockTask task = new StageBlockTask(target, () -> {
            try {
                return applyBlock(target, matcher, unstage, swap);
            } catch (IOException e) {
                throw new GitException(e);
            }
        }, document, CHARSET_INFO, clients, state -> {
            // The views are read again below, after success and failure alike.
        });
        taskQueue.execute(() -> {
            try {
                task.run(ProgressDialog.HIDDEN, CommitFilter.NONE);
            } catch (GitException e) {
                ExceptionHandler.handle(e, false, uiContext);
            }
            ApplicationThread.asyncExec(refresh, text);
        });
    }

    /**
     * The index text with the block's lines replaced by those of the other side: of the working
     * tree to stage (the block's old lines are the index's), of HEAD to unstage (its new lines are).
     */
    @NotNull
    private static String applyBlock(@NotNull Labelled target, @NotNull Matcher hunk, boolean unstage, boolean swap) throws IOException {
        final int oldSide = swap ? 3 : 1;
        final int oldStart = start(hunk.group(oldSide), hunk.group(oldSide + 1));
        final int oldCount = hunk.group(oldSide + 1) != null ? Integer.parseInt(hunk.group(oldSide + 1)) : 1;
        final int newSide = swap ? 1 : 3;
        final int newStart = start(hunk.group(newSide), hunk.group(newSide + 1));
        final int newCount = hunk.group(newSide + 1) != null ? Integer.parseInt(hunk.group(newSide + 1)) : 1;
        try (Repository repository = new FileRepositoryBuilder().findGitDir(target.getRepoItem().getPath().toFile()).setMustExist(true).build()) {
            final String path = target.getPath().getPathString();
            final DirCacheEntry entry = repository.readDirCache().getEntry(path);
            final List<String> index = lines(entry != null ? read(repository, entry.getObjectId()) : "");
            final List<String> result = new ArrayList<>();
            if (unstage) {
                final ObjectId headId = repository.resolve("HEAD");
                try (TreeWalk walk = headId != null ? TreeWalk.forPath(repository, path, repository.parseCommit(headId).getTree()) : null) {
                    final List<String> head = lines(walk != null ? read(repository, walk.getObjectId(0)) : "");
                    result.addAll(index.subList(0, newStart));
                    result.addAll(head.subList(oldStart, oldStart + oldCount));
                    result.addAll(index.subList(newStart + newCount, index.size()));
                }
            } else {
                final List<String> work = lines(new String(Files.readAllBytes(Labelled.toPath(target)), StandardCharsets.ISO_8859_1));
                result.addAll(index.subList(0, oldStart));
                result.addAll(work.subList(newStart, newStart + newCount));
                result.addAll(index.subList(oldStart + oldCount, index.size()));
            }
            return String.join("", result);
        }
    }

    /** The index of a block's first line; of the line after which it goes when it has none. */
    private static int start(@NotNull String start, @Nullable String count) {
        return "0".equals(count) ? Integer.parseInt(start) : Integer.parseInt(start) - 1;
    }

    @NotNull
    private static String read(@NotNull Repository repository, @NotNull ObjectId blob) throws IOException {
        return new String(repository.open(blob).getBytes(), StandardCharsets.ISO_8859_1);
    }

    /** The lines of the text with their line ends. */
    @NotNull
    private static List<String> lines(@NotNull String content) {
        final List<String> lines = new ArrayList<>();
        int begin = 0;
        for (int end = content.indexOf('\n'); end >= 0; end = content.indexOf('\n', begin)) {
            lines.add(content.substring(begin, end + 1));
            begin = end + 1;
        }
        if (begin < content.length()) {
            lines.add(content.substring(begin));
        }
        return lines;
    }
}
