package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit dialog of a changeset (not the commit picker {@link CommitDialog}): the changed files
 * to check for the commit, the message (the repository's draft at first), the author, and the
 * options to amend the commit the changes go on (off, with the reason as tooltip, where that is
 * not possible) and to push afterwards (remembered in the settings). It opens at once over the
 * window; Commit writes the message and author into the commit data and runs the callback.
 */
final class CommitChangesDialog {
    @NotNull
    private final FileSelection files;
    @NotNull
    private final CommitData commitData;
    @NotNull
    private final ConfigNode settings;
    @Nullable
    private final String defaultAuthor;
    private final Shell shell;
    private final Table table;
    private final Text message;
    private final Text author;
    private final Button amendBox;
    private final Button pushBox;
    @Nullable
    private Callback callback;
    private CommitRequest request;
    private boolean amend;
    private boolean push;

    /**
     * @param staged           whether the files are checked at first
     * @param parentId         the commit the changes go on, null before the first commit
     * @param disableAmendCause why the commit cannot be amended, null where it can
     * @param changeset        the changeset, null before the first commit
     * @param branches         the branches at the parent commit, tags its tags: shown with it
     */
    CommitChangesDialog(@NotNull FileSelection files, boolean staged, boolean amend, @Nullable ObjectId parentId, @Nullable String disableAmendCause,
                        @NotNull NotesStore messages, @Nullable Changeset changeset, @NotNull List<String> branches, @NotNull List<String> tags,
                        @NotNull CommitFieldSet fieldSet, @NotNull CommitOptions options, @NotNull CommitData commitData, @NotNull UiContext focus,
                        @NotNull ConfigNode settings) {
        this.files = files;
        this.commitData = commitData;
        this.settings = settings;
        this.defaultAuthor = fieldSet.author();
        final Shell parent = focus instanceof ShellContext context && !context.getShell().isDisposed() ? context.getShell() : null;
        shell = parent != null ? new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE) : new Shell(Display.getCurrent(), SWT.DIALOG_TRIM | SWT.RESIZE);
        shell.setText(changeset != null && changeset.state() == ChangesetState.MERGING ? "Commit Merge" : "Commit");
        shell.setLayout(new GridLayout(2, false));
        final List<String> refs = new ArrayList<>(branches);
        refs.addAll(tags);
        label(parentId == null ? "Initial commit" : "On " + parentId.abbreviate(7).name() + (refs.isEmpty() ? "" : " (" + String.join(", ", refs) + ")"), 2);
        label("Files:", 2);
        table = new Table(shell, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
        final GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        tableData.heightHint = 120;
        table.setLayoutData(tableData);
        for (Object entry : files.entries) {
            final TableItem item = new TableItem(table, SWT.NONE);
            item.setText(((FileEntry) entry).getPath().getPath());
            item.setData(entry);
            item.setChecked(staged);
        }
        label("Message:", 2);
        message = new Text(shell, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
        final GridData textData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        textData.widthHint = 480;
        textData.heightHint = 120;
        message.setLayoutData(textData);
        message.setText(files.repository != null ? NotesStore.textOf(files.repository, messages) : "");
        label("Author:", 1);
        author = new Text(shell, SWT.BORDER);
        author.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        author.setText(defaultAuthor != null ? defaultAuthor : "");
        amendBox = new Button(shell, SWT.CHECK);
        amendBox.setText("Amend last commit");
        amendBox.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
        amendBox.setSelection(amend && disableAmendCause == null);
        amendBox.setEnabled(disableAmendCause == null);
        amendBox.setToolTipText(disableAmendCause);
        final String draft = message.getText();
        amendBox.addListener(SWT.Selection, event -> {
            final String last = amendBox.getSelection() && changeset != null && message.getText().trim().equals(draft.trim()) ? CommitFilesJob.headMessage(changeset.root()) : null;
            if (last != null) {
                message.setText(last);
            }
        });
        pushBox = new Button(shell, SWT.CHECK);
        pushBox.setText("Push after commit");
        pushBox.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
        pushBox.setEnabled(options.push());
        pushBox.setSelection(options.push() && settings.getBoolean("push", false));
        final Composite bar = new Composite(shell, SWT.NONE);
        bar.setLayout(new GridLayout(2, true));
        bar.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 2, 1));
        final Button commit = new Button(bar, SWT.PUSH);
        commit.setText("Commit");
        commit.setEnabled(!message.getText().isBlank());
        message.addListener(SWT.Modify, event -> commit.setEnabled(!message.getText().isBlank()));
        commit.addListener(SWT.Selection, event -> commit());
        final Button cancel = new Button(bar, SWT.PUSH);
        cancel.setText("Cancel");
        cancel.addListener(SWT.Selection, event -> shell.dispose());
        shell.setDefaultButton(commit);
        shell.pack();
        shell.open();
    }

    private void label(@NotNull String text, int columns) {
        final Label label = new Label(shell, SWT.NONE);
        label.setText(text);
        label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, columns, 1));
    }

    /** What Commit runs, once the message, author, files and options are read. */
    void setCallback(@NotNull Callback callback) {
        this.callback = callback;
    }

    /** The checked files; read when Commit was pressed. */
    @NotNull
    CommitRequest request() {
        return request;
    }

    boolean isAmend() {
        return amend;
    }

    boolean isPush() {
        return push;
    }

    private void commit() {
        final List<Object> checked = new ArrayList<>();
        for (TableItem item : table.getItems()) {
            if (item.getChecked()) {
                checked.add(item.getData());
            }
        }
        request = new CommitRequest(new FileSelection(files.repository, checked, Collections.emptyMap()));
        amend = amendBox.getSelection();
        push = pushBox.getSelection();
        if (pushBox.isEnabled()) {
            settings.put("push", push);
        }
        if (commitData instanceof PendingCommit pending) {
            pending.setMessage(message.getText().trim());
            final String text = author.getText().trim();
            pending.setAuthor(text.isEmpty() || text.equals(defaultAuthor) ? null : identity(text));
        }
        shell.dispose();
        if (callback != null) {
            callback.call();
        }
    }

    /** "Name &lt;mail&gt;" as an identity; the whole text is the name where it has no mail. */
    @NotNull
    private static Identity identity(@NotNull String text) {
        final int open = text.indexOf('<');
        final int close = text.lastIndexOf('>');
        return open >= 0 && close > open ? new Identity(text.substring(0, open).trim(), text.substring(open + 1, close).trim(), null, null, null)
                : new Identity(text, "", null, null, null);
    }
}
