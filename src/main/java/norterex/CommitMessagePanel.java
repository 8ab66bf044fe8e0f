/*
 * Ties a message editor to a notes store keyed by the selected repository root. setSelectedRoot
 * saves any dirty text for the previous root and loads the stored note for the new one. User edits
 * flow through checkTextChanged into commitText, which saves the cleaned text and writes the raw
 * text back to the store. Store change events are replayed on the UI thread and reload the editor
 * when the stored text differs. createControl has to run before the other methods, because they
 * use the editor, expand panel and commit button it creates; setNotesFilter is needed before
 * setSelectedRoot is given a non-null root.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitMessagePanel {
    private static final Logger2 LOG = LogFactory.getLogger("commit.notes");

    private final ProgressTracker repo;
    private final SelectionContext context;
    private final Options treeModel;
    final JobRunner jobRunner;
    private final Shell shell;
    final UiContext progressMonitor;
    @NotNull
    final NotesStore notesStore;
    private final StoreListener storeListener;
    private MessageEditor messageEditor;
    ExpandPanel expandPanel;
    Button commitButton;
    private LoggingInit commitAction;
    @Nullable
    RepoRoot selectedRoot;
    /**
     * Cleaned text last saved or loaded for the selected root; it is compared with editor and
     * stored text to skip updates that change nothing.
     */
    @Nullable
    String savedText;
    /**
     * Editor text passed through the current formatter in setEditorText; the commit action takes
     * its enabled state and message from this.
     */
    @Nullable
    String selectedNote;
    /**
     * Set when user text is committed and cleared on load, so switching roots writes savedText
     * back to the old root only after an edit.
     */
    private boolean textDirty;
    private boolean active;
    /**
     * True only while setEditorText writes into the editor, so the change listener skips
     * checkTextChanged during that write.
     */
    private boolean updatingText;
    NotesFilter notesFilter;
    /**
     * Chosen per root in updateRoot and read lazily by the editor through a supplier.
     */
    private FileMatcher formatter;

    public CommitMessagePanel(
        @NotNull NotesStore notesStore,
        ProgressTracker repo,
        @NotNull SelectionContext context,
        Options treeModel,
        JobRunner jobRunner,
        @NotNull Shell shell,
        @NotNull UiContext progressMonitor) {

        super();
        this.notesStore = notesStore;
        this.repo = repo;
        this.context = context;
        this.treeModel = treeModel;
        this.jobRunner = jobRunner;
        this.shell = shell;
        this.progressMonitor = progressMonitor;
        // The listener stays registered until dispose is called, so each panel has to be disposed
        // to stop receiving store events.
        storeListener = notes -> onNotesChanged((GitEnvironment) notes);
        notesStore.addListener(storeListener);
    }

    public Control createControl(CommitRefSupplier commitRefSupplier, Composite parent) {
        final Composite panel = Panels.createPanel(parent);
        messageEditor = new MessageEditor(
            null, false, 100, jobRunner.getOptions().getTextSettings(), progressMonitor, panel);
        messageEditor.setEnabled(false);
        messageEditor.setContext(context, (FileMatcherSupplier) () -> formatter);
        messageEditor.setToolbar(commitRefSupplier);
        messageEditor.addChangeListener(
            l -> {
                // text set programmatically must not be treated as user input
                if (!updatingText) {
                    checkTextChanged();
                }
                // Enablement is refreshed on every change, programmatic ones included, because
                // selectedNote changes with the text.
                commitAction.updateEnabled();
            });
        final StyledText messageControl = messageEditor.getTextControl();
        // The source reads selectedRoot and savedText from this panel and writes through
        // commitText, so the text control and the expand panel share that one path.
        final CommitMessageBase commitMessage = new CommitMessageSource(
            this,
            jobRunner.getRepositoryRef(),
            treeModel,
            repo,
            shell,
            progressMonitor);
        commitMessage.attach(messageControl);
        expandPanel = new ExpandPanel(Icons.getExpandIcon(), panel);
        commitMessage.attach(expandPanel);
        commitAction = new CommitAction(this, "Commit", messageControl);
        commitAction.updateEnabled();
        commitButton = Buttons.create(commitAction, panel);
        // draws a one pixel line below the message text
        panel.addListener(SWT.Paint, e -> {
            final Rectangle bounds = messageControl.getBounds();
            e.gc.setBackground(BannerLayout.getBackground((Control) messageControl));
            e.gc.fillRectangle(0, bounds.height, bounds.width, 1);
        });
        // The layout reads commitButton and expandPanel from this panel, so both are created
        // before it is set.
        panel.setLayout(new CommitPanelLayout(this, messageControl, panel));
        return panel;
    }

    /**
     * Builds the history menu: log and JIRA sources first, then one entry per stored note with the
     * current one disabled, then Forget, Reset to Default and Clear History for the selected root.
     */
    public void addHistoryItems(@Nullable LogEntry selectedCommit, MenuBuilder menu) {
        if (selectedRoot == null) {
            menu.addDisabledItem("No history available");
            return;
        }
        if (selectedCommit != null) {
            menu.addItem(new SelectFromLogAction(this, "Select from Log", selectedCommit));
        }
        final LoggingInit jiraAction = createJiraAction();
        if (jiraAction != null) {
            menu.addItem(jiraAction);
        }
        menu.addSeparator();
        final List<String> notes = notesStore.getNotes(selectedRoot);
        // Records whether the current note is among the stored notes; Forget gets the note only in
        // that case and is otherwise disabled.
        boolean inHistory = false;
        if (notes.size() > 0) {
            for (final String note : notes) {
                final boolean isCurrent = note.equals(selectedNote);
                if (isCurrent) {
                    inHistory = true;
                }
                menu.addItem(new SelectCommitAction(this, note, !isCurrent));
            }
        } else {
            menu.addDisabledItem("<no entry>");
        }
        menu.addSeparator();
        menu.addItem(new ForgetAction(selectedRoot, notesStore, inHistory ? selectedNote : null));
        // Reset is enabled only when savedText differs from the root's default text.
        menu.addItem(new ResetToDefaultAction(
            selectedRoot, notesStore, !Objects.equals(savedText, NotesStore.defaultTextOf(selectedRoot))));
        menu.addItem(new ClearHistoryAction(selectedRoot, notesStore));
    }

    @NotNull
    public Control getControl() {
        final Control control = messageEditor.getControl();
        return control;
    }

    @NotNull
    public Set<Control> getFocusControls() {
        final Set<Control> ret = new HashSet<>();
        ret.add(expandPanel.getButton());
        ret.add(commitButton);
        return ret;
    }

    /**
     * Repeat calls with the same value return early, so the default button changes only on a real
     * switch.
     */
    public void setActive(boolean active) {
        if (active == this.active) {
            return;
        }
        this.active = active;
        updateDefaultButton();
    }

    /**
     * The commit button becomes the shell default only while active and visible; otherwise the
     * default is cleared only if it is still this button, so another control's default is left
     * alone.
     */
    public void updateDefaultButton() {
        if (active && commitButton.isVisible()) {
            shell.setDefaultButton(commitButton);
        } else if (shell.getDefaultButton() == commitButton) {
            shell.setDefaultButton(null);
        }
    }

    public void setNotesFilter(@NotNull NotesFilter notesFilter) {
        // The filter may be set only once.
        Assertions.assertTrue(this.notesFilter == null);
        this.notesFilter = notesFilter;
    }

    public void setSelectedRoot(@Nullable RepoRoot repoRoot) {
        updateRoot(repoRoot);
        // A merging or cherry-picking root disables the expand panel and forces it collapsed.
        final boolean merge = repoRoot != null &&
            (repoRoot.getLayout() == RepositoryState2.MERGING || repoRoot.getLayout() == RepositoryState2.CHERRY_PICKING);
        expandPanel.setEnabled(repoRoot != null && !notesFilter.isEmpty() && !merge);
        if (merge) {
            expandPanel.setExpanded(false);
        }
        commitAction.updateEnabled();
    }

    public void dispose() {
        notesStore.removeListener(storeListener);
    }

    /**
     * Runs only for user edits; text equal to savedText is ignored, for example after typing a
     * character and deleting it again.
     */
    private void checkTextChanged() {
        final String text = messageEditor.getText();
        if (Objects.equals(text, savedText)) {
            return;
        }
        commitText(text);
    }

    /**
     * Shared entry point for user edits and for menu, JIRA and log selections: saves the cleaned
     * text, marks it dirty, shows the raw text, focuses the editor, and stores the raw text for
     * the selected root if there is one.
     */
    void commitText(String text) {
        savedText = PathUtils.clean(text);
        textDirty = true;
        setEditorText(text);
        if (!messageEditor.hasFocus()) {
            messageEditor.setFocus();
        }
        if (selectedRoot != null) {
            notesStore.setNote(selectedRoot, text);
        }
    }

    /**
     * Returns null when there is no root, no JIRA settings, or no issue resolved from the root's
     * settings; the menu then leaves the item out.
     */
    @Nullable
    private LoggingInit createJiraAction() {
        if (selectedRoot == null) {
            return null;
        }
        final JiraSettings settings = jobRunner.getOptions().getJiraSettings();
        if (settings == null) {
            return null;
        }
        final JiraRef issue = (JiraRef) FilterRegistry.forSettings(selectedRoot.getSettings()).get();
        if (issue == null) {
            return null;
        }
        final JiraQuery query = JiraQuery.create(issue.getKey(), issue.getUrl(), settings, progressMonitor);
        return new SelectFromJiraAction(this, Messages.get("Select from JIRA"), query);
    }

    /**
     * Must run on the application thread. The old root's dirty text is flushed before the new
     * root's stored text is loaded and cleaned; a null root only disables the editor and leaves
     * the old text and savedText as they are.
     */
    private void updateRoot(@Nullable RepoRoot newRoot) {
        ApplicationThread.checkThread();
        if (newRoot == selectedRoot) {
            return;
        }
        final RepoRoot oldRoot = selectedRoot;
        selectedRoot = newRoot;
        LOG.info("root changed " + oldRoot + " -> " + newRoot);
        // The formatter is replaced before loading, so setEditorText formats the new text with the
        // new root's formatter.
        formatter = NodeFormatter.formatterFor(newRoot);
        if (oldRoot != null && textDirty) {
            notesStore.setNote(oldRoot, savedText);
        }
        if (newRoot == null) {
            messageEditor.setEnabled(false);
            return;
        }
        savedText = PathUtils.clean(NotesStore.textOf(newRoot, notesStore));
        textDirty = false;
        setEditorText(savedText);
        messageEditor.setEnabled(true);
    }

    /**
     * Runs later on the UI thread. Events for another commit, or with text equal to savedText, are
     * ignored; otherwise the editor reloads and the dirty flag is cleared, because the store
     * already holds that text.
     */
    private void onNotesChanged(@NotNull GitEnvironment commit) {
        ApplicationThread.runLater(
            () -> {
                if (selectedRoot == null || !ClientRequest.matches(selectedRoot, commit)) {
                    return;
                }
                final String text = PathUtils.clean(NotesStore.textOf(selectedRoot, notesStore));
                if (Objects.equals(text, savedText)) {
                    return;
                }
                savedText = text;
                textDirty = false;
                setEditorText(text);
            },
            messageEditor.getTextControl());
    }

    /**
     * Recomputes selectedNote from the prepared text even when the editor already shows it, then
     * writes to the editor only on a difference; updatingText is reset in finally, even if setText
     * throws.
     */
    private void setEditorText(@Nullable String text) {
        text = PathUtils.prepare(text);
        selectedNote = NodeFormatter.format(text, formatter);
        if (messageEditor.getText().equals(text)) {
            return;
        }
        updatingText = true;
        try {
            messageEditor.setText(text);
        } finally {
            updatingText = false;
        }
    }
}
