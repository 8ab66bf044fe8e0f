/*
 * Receives the result of scanning a labelled path for changes that can be staged. An empty scan
 * produces a no-files message. Otherwise the recursive selection dialog opens, and the selection
 * it hands back is staged through the owning provider's stageSelected with this handler's
 * environment.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class StageActionHandler extends FileListHandler
{
  final ActionEnvironment context;
  final StageActionProvider owner;

  StageActionHandler(StageActionProvider owner, FileFilter filter, Labelled file, HandlerFactory factory, ActionEnvironment context)
  {
    super(filter, file, factory);
    this.owner = owner;
    this.context = context;
  }

  @Override
  protected void onResult(@NotNull ChangeScan changes, UiContext uiContext) {
    // The dialog is keyed on "stage.recursive". Once its flag is stored, the whole scan is staged
    // without showing the tree.
    if (changes.isEmpty())
      MessageDialogs.show("sgStageNoFilesFound", StageStringsBase.productName(), StageStrings.getNoFilesFoundMessage(), StageStrings.getNotFoundMessage(), false, this.context.getUi());
    else
      StageRecursiveDialog.show("sgRecursiveStage", StageStringsBase.productName(), StageStrings.getStageDescription(), StageStrings.getStagePrompt(), StageStrings.getStageTitle(), changes, this.owner.context, "git.stage", StageIcons.getStageIcon(), this.context.getUi(), this.context.getSettings(), "stage.recursive",
        selection -> this.owner.stageSelected((FileSet)selection, this.context));
  }
}
