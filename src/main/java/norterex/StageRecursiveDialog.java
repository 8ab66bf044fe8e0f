/*
 * Shows a tree of scanned changes, lets the user choose which to act on and offers a "Don't show
 * again" box. show skips the dialog when the flag under the given settings key is set and passes
 * the full scan selection on; otherwise it opens the dialog with a StageRecursiveDialogOkAction.
 * The dialog listens to its own tree, so each selection change updates the message and the box.
 * okPressed copies the chosen selection and the box state into package fields that the OK action
 * reads afterwards.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class StageRecursiveDialog
  extends BaseDialog
  implements StoreListener
{
  private final String message;
  private final ChangeScan changes;
  private Button dontShowAgainBox;
  private ChangeTree tree;
  FileSet selection;
  boolean dontShowAgainSelected;

  public static void show(String id, String productName, String description, String openDescription, String buttonName, @NotNull ChangeScan project, ActionContext context, String helpRef, Image image, UiContext uiContext, RepositoryRef settings, String key, SelectionConsumer resultHandler) {
    // A stored flag works like OK with every entry selected: the consumer gets the whole scan
    // selection and no dialog is built.
    if (settings.isFlag(key, false))
      resultHandler.consume(project.getSelection());
    else {
      StageRecursiveDialog dialog = new StageRecursiveDialog(id, productName, description, openDescription, buttonName, project, context, helpRef, image, uiContext);
      dialog.open(new StageRecursiveDialogOkAction(dialog, settings, key, resultHandler));
    }
  }

  public void onSelectionChanged(ChangeTree sender) {
    // The prompt is cleared while nothing is selected. The null check covers tree events that
    // arrive before createButtons has made the box.
    this.setMessage(sender.hasSelection() ? this.message : null);
    if (this.dontShowAgainBox != null)
      this.updateCheckbox();
  }

  @Override
  @NotNull
  protected Control createDialogArea(@NotNull Composite container) {
    this.tree = new ChangeTree(TreeStyle.DEFAULT);
    Control control = this.tree.createControl(200, 300, container);
    // The dialog is registered as listener, so notifyChanged forwards each tree change to
    // onSelectionChanged.
    this.tree.addListener(this);
    this.tree.setInput(this.changes, TreeOptions.DEFAULT);
    return control;
  }

  @Override
  protected void createButtons(@NotNull ButtonBar buttonBar) {
    this.dontShowAgainBox = buttonBar.addCheckBox("Don't show again");
    this.layout.apply(this.dontShowAgainBox);
    // updateCheckbox reads both the tree and the box, so it can run only after the box exists.
    this.updateCheckbox();
    super.createButtons(buttonBar);
  }

  @Override
  protected void okPressed() {
    // Both fields are filled before the dialog closes, because StageRecursiveDialogOkAction reads
    // them rather than the widgets.
    this.selection = this.tree.getSelection();
    this.dontShowAgainSelected = this.dontShowAgainBox.getSelection();
    super.okPressed();
  }

  // "Don't show again" is only offered while every change is selected
  private void updateCheckbox() {
    // When fewer entries are checked than the scan holds, the box is cleared as well as
    // disabled. A stale tick can then never suppress a partial list.
    if (this.tree.getCount() < this.changes.size()) {
      this.dontShowAgainBox.setSelection(false);
      this.dontShowAgainBox.setEnabled(false);
    }
    else {
      this.dontShowAgainBox.setEnabled(true);
    }
  }

  @Override
  public void notifyChanged(Object sender) {
    // The cast assumes the dialog is registered only with its ChangeTree, as in createDialogArea.
    this.onSelectionChanged((ChangeTree)sender);
  }

  private StageRecursiveDialog(@NotNull String id, @NotNull String productName, @NotNull String categoryName, @NotNull String message, @NotNull String okLabel, @NotNull ChangeScan changes, @NotNull ActionContext context, String helpRef, @NotNull Image image, @NotNull UiContext uiContext) {
    // The message is also kept in a field so onSelectionChanged can restore it once a selection
    // returns.
    super(2160, id, categoryName, message, image, uiContext);
    this.message = message;
    this.changes = changes;
    this.setProduct(productName);
    this.getOkLabel().setText(okLabel);
    this.setHelp(helpRef, 500, context);
  }
}
