/*
 * Asks for a stash message and how the stash should be saved. All three affirming buttons end in
 * finish: OK passes both flags false, and the other two go through KeepIndexAction and
 * KeepWorkingTreeAction. finish copies the message text and the flags into fields before closing.
 * The getters read those fields, so they hold user input only after the dialog is confirmed and
 * stay null or false otherwise.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class StashAllDialog extends BaseDialog
{
  private MessageField messageField;
  private String message;
  private boolean keepIndex;
  private boolean keepWorkingTree;

  @NotNull
  protected MessageField createMessageBox(Composite parent)
  {
    return new MessageField("Message", true, true, parent);
  }

  @Override
  @NotNull
  protected Control createDialogArea(@NotNull Composite container) {
    Composite composite = Panels.createPanel(container);

    this.messageField = createMessageBox(composite);
    this.messageField.setSize(new Point(300, 75));
    this.messageField.setLayout(this.layout);
    GridBuilder gridBuilder = GridBuilder.of(composite);
    gridBuilder.begin();
    // The message control goes inside the begin/end block, and its label is added separately with
    // row defaults.
    gridBuilder.add(this.messageField.getControl(), gridBuilder.defaults(), 0, 1, 1, true, true, true, false);

    gridBuilder.end();

    gridBuilder.add(this.messageField.getLabel(), gridBuilder.rowDefaults(), 0);

    // Runs last, so extra controls follow the message field in the same panel and grid.
    addExtraControls(gridBuilder, composite);

    return composite;
  }

  /**
   * Empty by default; subclasses place further controls through the given builder and panel.
   */
  protected void addExtraControls(GridBuilder builder, Composite container)
  {
  }

  @Override
  protected void createButtons(@NotNull ButtonBar buttonBar)
  {
    Button ok = buttonBar.addButton(getOkLabel(), ButtonRole.AFFIRMATION);

    // Each keep button carries its own action, which calls finish directly instead of going
    // through okPressed.
    Button notIndex = buttonBar.addButton(new KeepIndexAction(this, "+ Keep Index"), ButtonRole.AFFIRMATION);

    Button notWorking = buttonBar.addButton(new KeepWorkingTreeAction(this, "+ Keep Working Tree"), ButtonRole.AFFIRMATION);

    buttonBar.addButton(getCancelAction(), ButtonRole.CANCEL);

    this.layout.apply(ok);
    this.layout.apply(notIndex);
    this.layout.apply(notWorking);

    // Only the plain OK button is the default, so the default choice stashes without keeping the
    // index or the working tree.
    setDefaultButton(ok);
  }

  public final boolean isKeepIndex() {
    return this.keepIndex;
  }

  public final boolean isKeepWorkingTree() {
    return this.keepWorkingTree;
  }

  @Nullable
  public String getMessage() {
    return this.message;
  }

  @Override
  protected final void okPressed()
  {
    finish(false, false);
  }

  void finish(boolean notIndex, boolean notWorking) {
    this.message = this.messageField.getText();
    this.keepIndex = notIndex;
    this.keepWorkingTree = notWorking;
    // The fields are written before the base close, so they are already set for any code that
    // reads them once the dialog is closed.
    super.okPressed();
  }

  public StashAllDialog(String buttonName, @NotNull ActionContext context, @NotNull UiContext ui)
  {
    super(268437616, "sgStashAll", "Stash Index and Working Tree changes", "The saved stash can be applied later. By default, Index and Working Tree are cleaned, but you may keep the Index or both.", StashIcons.getStashIcon(), ui);

    setProduct(ProductInfo.name());
    getOkLabel().setText(buttonName);
    setHelp("git.stashSave", 500, context);
  }
}
