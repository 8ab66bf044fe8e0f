/*
 * Immutable project description made of a name, an optional label and the ProjectInfo built from
 * type, protocol and params.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProjectSpec
{
  private final String name;
  private final String label;
  private final ProjectInfo info;

  public ProjectSpec(@NotNull final String name, @NotNull final String type, @Nullable final String protocol, @Nullable final String params, @Nullable final String label) throws ProjectSpecException
  {
    this.name = name;
    this.label = label;
    // ProjectInfo.create may throw ProjectSpecException, in which case no ProjectSpec is built.
    // The raw type, protocol and params are not kept.
    this.info = ProjectInfo.create(type, protocol, params);
  }

  @NotNull
  public String getName()
  {
    return name;
  }

  @Nullable
  public String getLabel()
  {
    return label;
  }

  @NotNull
  public ProjectInfo getInfo()
  {
    return info;
  }
}
