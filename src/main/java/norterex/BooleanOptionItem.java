/*
 * Checkable item that mirrors a boolean option: toggling flips the current check state and writes
 * it under its key to the preference store and into the option, and a listener on the option
 * resyncs the check mark.
 */
package norterex;

class BooleanOptionItem extends LoggingInit {
  private final PreferenceStore settings;
  private final String key;
  private final BooleanOption option;

  public BooleanOptionItem(final String title, final PreferenceStore settings, final String key, final BooleanOption option) {
    this.settings = settings;
    this.key = key;
    this.option = option;
    setTitle(title);
    setCheckable(true);
    syncWithOption();

    option.addListener(changedOption -> syncWithOption());
  }

  @Override
  protected void toggle() {
    final boolean newValue = !isChecked();
    settings.setBoolean(key, newValue);
    option.setValue(newValue);
  }

  private void syncWithOption() {
    setChecked(option.getValue());
  }
}
