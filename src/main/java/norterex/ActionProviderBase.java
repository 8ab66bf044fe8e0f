package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action of a view's selection: whether it applies to a selection, and what it does with it.
 */
public abstract class ActionProviderBase {
  protected final ActionEnvironment env;

  protected ActionProviderBase(@NotNull ActionEnvironment env) {
    this.env = env;
  }

  public abstract boolean isApplicable(@NotNull ActionQuery query);

  public abstract void perform(@NotNull ActionQuery query);

  /** Whether perform only starts work that goes on in the background. */
  public boolean isAsync() {
    return false;
  }
}
