/*
 * Checkable action bound to the BlameModel's skip-empty-lines setting. Its check mark follows the
 * model, and performing it flips the setting in both the model and the stored options.
 */
package norterex;

class ToggleOptionAction extends LoggingInit
{
  private final BlameModel model;
  private final BlameOptions options;

  public ToggleOptionAction(final BlameModel model, final BlameOptions options)
  {
    this.model = model;
    this.options = options;
    setCheckable(true);
    setChecked(model.isSkipEmptyLines());

    // Resyncs the check mark whenever the repository reports that model options changed, including
    // changes made somewhere other than this action.
    model.getRepository().addListener((set ->
      setChecked(model.isSkipEmptyLines())), new String[]{"model-options-changed"});
  }

  @Override
  protected void perform()
  {
      boolean skipEmptyLines = !model.isSkipEmptyLines();
      model.setSkipEmptyLines(skipEmptyLines);
      options.setSkipEmptyLines(skipEmptyLines);
  }
}
