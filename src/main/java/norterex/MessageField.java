package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * A labelled text field of a dialog, e.g. the message of a stash.
 */
final class MessageField {
  private final Label label;
  private final Text text;
  private Point size;

  /**
   * @param multiLine whether the field takes several lines
   * @param wrap      whether long lines wrap
   */
  MessageField(@NotNull String labelText, boolean multiLine, boolean wrap, @NotNull Composite parent) {
    label = new Label(parent, SWT.NONE);
    label.setText(labelText + ":");
    text = new Text(parent, SWT.BORDER | (multiLine ? SWT.MULTI | SWT.V_SCROLL : SWT.SINGLE) | (wrap ? SWT.WRAP : SWT.NONE));
  }

  /** The size the field asks for in the layout. */
  void setSize(@NotNull Point size) {
    this.size = size;
  }

  /** Lays the field out with the dialog's button layout: at least the size set, as wide as a button. */
  void setLayout(@NotNull BaseDialog.ButtonLayout layout) {
    final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
    if (size != null) {
      data.widthHint = size.x;
      data.heightHint = size.y;
    }
    text.setLayoutData(data);
    layout.apply(text);
  }

  @NotNull
  Text getControl() {
    return text;
  }

  @NotNull
  Label getLabel() {
    return label;
  }

  @NotNull
  String getText() {
    return text.getText();
  }
}
