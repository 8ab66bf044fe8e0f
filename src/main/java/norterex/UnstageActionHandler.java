/*
 * Receives the result of scanning a labelled path for changes that can be unstaged. An empty scan
 * produces a no-files message. Otherwise it reuses the stage dialog with unstage texts and icon,
 * and hands the chosen selection to the provider's unstageSelected.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class UnstageActionHandler extends FileListHandler
{
  final ActionEnvironment context;
  final UnstageActionProvider owner;

  UnstageActionHandler(UnstageActionProvider owner, FileFilter filter, Labelled file, HandlerFactory factory, ActionEnvironment context)
  {
    super(filter, file, factory);
    this.owner = owner;
    this.context = context;
  }

  @Override
  protected void onResult(@NotNull ChangeScan changes, UiContext uiContext) {
    // The "unstage.recursive" key keeps this dialog's "Don't show again" flag separate from the
    // flag the Stage command uses.
    if (changes.isEmpty())
      MessageDialogs.show("sgUnstageNoFilesFound", UnstageStringsBase.productName(), UnstageStrings.getNoFilesFoundMessage(), UnstageStrings.getNotFoundMessage(), false, this.context.getUi());
    else
      StageRecursiveDialog.show("sgRecursiveUnstage", UnstageStringsBase.productName(), UnstageStrings.getUnstageDescription(), UnstageStrings.getUnstagePrompt(), UnstageStrings.getUnstageTitle(), changes, this.owner.context, "git.unstage", StageIcons.getUnstageIcon(), this.context.getUi(), this.context.getSettings(), "unstage.recursive",
        selection -> this.owner.unstageSelected((FileSet)selection, this.context));
  }
}
