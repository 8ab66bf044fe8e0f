/*
 * Keeps two boolean entries in the given config node, "stashAutomatically" and
 * "includeUntrackedFiles", both constructed with false. The getters and setters read and write
 * straight through those BooleanSetting objects without caching.
 */
package norterex;

public final class StashSettings
{
  private final BooleanSetting stashAutomaticallySetting;
  private final BooleanSetting includeUntrackedSetting;

  public StashSettings(ConfigNode settings)
  {
    this.stashAutomaticallySetting = new BooleanSetting("stashAutomatically", false, settings);

    this.includeUntrackedSetting = new BooleanSetting("includeUntrackedFiles", false, settings);
  }

  public boolean isStashAutomatically()
  {
    return this.stashAutomaticallySetting.get();
  }

  public void setStashAutomatically(boolean stashAutomatically) {
    this.stashAutomaticallySetting.set(stashAutomatically);
  }

  public boolean isIncludeUntrackedFiles() {
    return this.includeUntrackedSetting.get();
  }

  public void setIncludeUntrackedFiles(boolean includeUntrackedFiles) {
    this.includeUntrackedSetting.set(includeUntrackedFiles);
  }
}
