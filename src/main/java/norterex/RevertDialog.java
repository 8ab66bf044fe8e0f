/*
 * Revert dialog built on CommitDialog, where the user picks one log entry and presses either the
 * commit option or the revert-only option. Each option's onSelect calls loadCommit with its flag,
 * which stores the flag and the selected entry's commit and finishes with id 2. For that id,
 * onButtonPressed saves the flag as the git.revert.commit preference, and the caller then reads
 * getCommit and isCommitChanges. The default button follows that preference, but only while the
 * commit option is enabled.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class RevertDialog extends CommitDialog
{
  private final ScannedRepo commit;
  private final LoggingInit commitOption;
  private final LoggingInit revertOption;
  private final Services services;

  /**
   * Null until loadCommit runs with a selected entry.
   */
  private CommitId selectedCommit;
  private boolean commitChanges;

  public RevertDialog(
        @NotNull ScannedRepo repo,
        boolean commitEnabled,
        @NotNull LogEntry logEntry,
        @NotNull Services services,
        @NotNull ViewContext viewContext,
        @NotNull RootSettings context,
        @NotNull UiContext ui
  )
  {
    super(repo, "sgRevert", RevertTitles.dialogTitle(), RevertTitles.dialogDescription(), Icons.revert(), logEntry, ui);
    this.services = services;
    this.commit = repo;

    setTitle(RevertTitles.title());

    getTitleBar().setLabel(RevertTitles.revertLabel());

	setSize("git.revert", 730, 570, viewContext);

    // commitEnabled is handed to CommitOptionButton, which keeps the commit choice disabled when
    // it is false; shouldCommit reads that state.
    commitOption = new CommitOptionButton(this, RevertTitles.commitLabel(), true, commitEnabled);
    commitOption.refresh();
    revertOption = new RevertOptionButton(this, RevertTitles.revertLabel(), false);
  }

  @Override
  protected void checkSelection(DialogSelection selection) throws EditorRejectedException
  {
    // Accepts exactly one selected item: an empty or multiple selection is rejected with a
    // message.
    SelectionValidator.validateRevertSelection(selection.getItems());
  }

  @Override
  public void editorChanged(@NotNull EditorChange event)
  {
    reload();
  }

  @Override
  protected void addButtons(@NotNull ButtonBar buttons)
  {
    Button btnCommit = buttons.addButton(commitOption, ButtonRole.AFFIRMATION);
    Button btnRevert = buttons.addButton(revertOption, ButtonRole.AFFIRMATION);
    buttons.addButton(getCancelButton(), ButtonRole.CANCEL);
    buttonGroup.add(btnCommit);
    buttonGroup.add(btnRevert);

    // The default follows the stored preference and whether the commit option is enabled.
    setDefaultButton(shouldCommit() ? btnCommit : btnRevert);
  }

  @Override
  protected void updateButtons(boolean enabled) {
    commitOption.setEnabled(enabled);
    revertOption.setEnabled(enabled);
  }

  @Override
  protected LoggingInit getDefaultButton()
  {
    return shouldCommit() ? commitOption : revertOption;
  }

  @Override
  @NotNull
  protected Control createControl(@NotNull Composite parent)
  {
    Control content = createContent(parent);

    EditorView editor = getView();
    DialogViewServices viewServices = Layouts.wire(editor, commit.getPath(), new DisplayProxy(parent.getDisplay()));
    viewServices.setLayoutEnabled(true);

    setControlsFrom(buttonGroup);

    return content;
  }

  @Override
  protected void onButtonPressed(int buttonId)
  {
    super.onButtonPressed(buttonId);
    // 2 is the button id with which loadCommit closes the dialog
    if (buttonId == 2) {
      // Stores the last choice so that shouldCommit makes it the default next time.
      services.getPrefs().setBoolean("git.revert.commit", commitChanges);
    }
  }

  @NotNull
  public CommitId getCommit()
  {
    return selectedCommit;
  }

  public boolean isCommitChanges()
  {
    return commitChanges;
  }

  private boolean shouldCommit()
  {
    // The stored value defaults to true, so the commit option is preferred when nothing is saved,
    // as long as it is enabled.
    return services.getPrefs().getBoolean("git.revert.commit", true) && commitOption.isEnabled();
  }

  void loadCommit(boolean commitChanges)
  {
    Annotatable annotatable = (Annotatable)getView().getSelected();
    // With no selected entry the press is ignored and the dialog stays open.
    if (annotatable == null) {
      return;
    }

    setEnabledState(false);

    this.commitChanges = commitChanges;
    this.selectedCommit = annotatable.getCommitId();

    finish(2);
  }
}
