/*
 * Builds a one-column header with a fixed caption label and a revision label below it, then
 * updates the revision label's text on request. createHeader must run before setRevision has any
 * effect; until then, or once the label is disposed, setRevision does nothing. The spacer is given
 * the caption's preferred width.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the header above an annotate table: what the table shows, and the title of the revision
 * shown.
 */
public final class AnnotationHeaderFactory {
    private final AnnotationFormatter formatter;
    private final String headerText;
    @Nullable
    private Label revisionLabel;

    public AnnotationHeaderFactory(@NotNull AnnotationFormatter formatter, @NotNull String headerText) {
        this.formatter = formatter;
        this.headerText = headerText;
    }

    @NotNull
    public Composite createHeader(@NotNull Spacer spacer, @NotNull Composite parent) {
        Composite header = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        // Zero margins keep the labels flush with the edges of the header composite.
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        header.setLayout(layout);
        Label label = new Label(header, SWT.NONE);
        label.setText(headerText);
        revisionLabel = new Label(header, SWT.NONE);
        revisionLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        spacer.setWidth(label.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
        return header;
    }

    /** Shows the title of the revision the table shows. */
    public void setRevision(@Nullable Revision revision) {
        if (revisionLabel != null && !revisionLabel.isDisposed()) {
            revisionLabel.setText(revision != null ? formatter.getRevisionTitle(revision) : "");
            // The parent is laid out again because a new title changes the label's preferred size,
            // which would otherwise stay clipped to the old one; a null revision clears the text.
            revisionLabel.getParent().layout();
        }
    }
}
