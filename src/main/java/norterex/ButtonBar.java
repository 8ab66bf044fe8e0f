package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

/**
 * The button row of a {@link BaseDialog}: action buttons and check boxes, left to right.
 */
public final class ButtonBar {
  private final AbstractDialog dialog;
  private final DialogComposite parent;
  private final DialogLayout layout;

  ButtonBar(@NotNull AbstractDialog dialog, @NotNull DialogComposite parent, @NotNull DialogLayout layout) {
    this.dialog = dialog;
    this.parent = parent;
    this.layout = layout;
  }

  /** A button that triggers the action and follows its text and enabled state. */
  @NotNull
  public Button addButton(@NotNull LoggingInit action, @NotNull ButtonRole role) {
    return dialog.addActionButton(action, role, parent, layout);
  }

  /** A check box, unchecked. */
  @NotNull
  public Button addCheckBox(@NotNull String text) {
    layout.addColumn();
    final Button box = new Button(parent, SWT.CHECK);
    box.setText(text);
    box.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
    return box;
  }
}
