package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * A yes/no option of a view (e.g. whether a file filter is on) that tells its listeners when it
 * changes.
 */
public final class BooleanOption {
  private final List<Consumer<BooleanOption>> listeners = new CopyOnWriteArrayList<>();
  private volatile boolean value;

  public BooleanOption(boolean value) {
    this.value = value;
  }

  public boolean getValue() {
    return value;
  }

  /** Listeners are told only when the value changes. */
  public void setValue(boolean value) {
    if (this.value == value) {
      return;
    }
    this.value = value;
    for (Consumer<BooleanOption> listener : listeners) {
      listener.accept(this);
    }
  }

  public void addListener(@NotNull Consumer<BooleanOption> listener) {
    listeners.add(listener);
  }
}
