package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How a task is shown while it runs: its name, the view that started it (none for a task of the
 * whole window) and its icon.
 */
public final class TaskHandle {
  @NotNull
  private final String label;
  @Nullable
  private Object owner;
  @Nullable
  private String icon;

  public TaskHandle(@NotNull String label) {
    this.label = label;
  }

  @NotNull
  public String getLabel() {
    return label;
  }

  @NotNull
  public TaskHandle setOwner(@Nullable Object owner) {
    this.owner = owner;
    return this;
  }

  @Nullable
  public Object getOwner() {
    return owner;
  }

  @NotNull
  public TaskHandle setIcon(@Nullable String icon) {
    this.icon = icon;
    return this;
  }

  @Nullable
  public String getIcon() {
    return icon;
  }

  /** The options of the job that runs the task. */
  @NotNull
  public JobOptions toJobOptions() {
    return new JobOptions(label);
  }
}
