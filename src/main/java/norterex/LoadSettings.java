package norterex;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;

/**
 * Settings a view loads its items with, such as the format dates are shown in.
 */
public interface LoadSettings {

  @NotNull
  DateFormat getDateFormat();
}
