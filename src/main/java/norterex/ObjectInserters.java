package norterex;

import java.io.IOException;

import org.eclipse.jgit.lib.ObjectInserter;
import org.jetbrains.annotations.NotNull;

/**
 * Ends the use of an {@link ObjectInserter}.
 */
public final class ObjectInserters {
  private ObjectInserters() {
  }

  /** Flushes what was inserted, so it becomes visible, and closes the inserter. */
  public static void closeInserter(@NotNull ObjectInserter inserter) {
    try {
      inserter.flush();
    }
    catch (IOException e) {
      throw SvnException.wrap(e);
    }
    finally {
      inserter.close();
    }
  }
}
