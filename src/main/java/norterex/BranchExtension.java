/*
 * Pluggable addition to a BranchItem, adding label text and tooltip sections after everything
 * else.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class BranchExtension {

  public abstract void appendText(@NotNull MessageSink sink);

  public abstract void addSections(@NotNull List sections, @NotNull LoadSettings ls);
}
