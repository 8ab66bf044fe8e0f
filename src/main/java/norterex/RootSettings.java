/*
 * Holds the base and extended root strings backed by a config node, reading them at construction
 * and writing both back on setRoots.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RootSettings {
  private final ConfigNode settings;
  @Nullable private String baseRoots;
  @Nullable private String extendedRoots;

  public RootSettings(final ConfigNode settings) {
    this.settings = settings;
    final List previous = new ArrayList();
    SettingsUtil.read("previousRoots", previous, settings);
    // The old list key is dropped right after reading; its first entry only serves as the default,
    // and a stored 'baseRoots' value wins over it.
    settings.remove("previousRoots");

    if (previous.size() > 0) {
      baseRoots = (String)previous.get(0);
    } else {
      baseRoots = null;
    }

    baseRoots = settings.getString("baseRoots", baseRoots);
    extendedRoots = settings.getString("extendedRoots", null);
  }

  @NotNull
  public String getBaseRoots() {
    if (baseRoots == null) {
      // The fallback to the default roots is cached in the field but not written to the settings.
      baseRoots = DefaultRoots.get(DefaultRoots.DEFAULT_VALUE);
    }
    return baseRoots;
  }

  @Nullable
  public String getExtendedRoots() {
    return extendedRoots;
  }

  public void setRoots(final @NotNull String baseRoots, final @Nullable String extendedRoots) {
    this.baseRoots = baseRoots;
    this.extendedRoots = extendedRoots;
    settings.putString("baseRoots", baseRoots);
    SettingsUtil.write("extendedRoots", extendedRoots, settings);
  }
}
