package norterex;

/**
 * Theme colour keys for text that warns or alerts.
 */
public final class TextColor {

  /** Warnings, e.g. a tracked branch that is configured but missing. */
  public static final String WARNING = "text.warning.foreground";

  /** Alerts, e.g. a branch behind its tracked branch. */
  public static final String ALERT = "text.alert.foreground";

  private TextColor() {
  }
}
