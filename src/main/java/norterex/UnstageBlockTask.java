/*
 * Task that hands the session, the left document and the right lines to WorkingTreeWriter for one
 * labelled file. It runs inside a client environment from the base runner.
 */
package norterex;

import java.io.IOException;

import com.miratra.io.CharsetInfoProvider;
import com.miratra.io.FallbackHandler;
import org.jetbrains.annotations.NotNull;

final class UnstageBlockTask extends ClientEnvironmentRunner {

  public UnstageBlockTask(@NotNull Labelled context, @NotNull Session session, @NotNull CharsetInfoProvider leftDocument, @NotNull FallbackHandler rightLines, @NotNull ClientFactory clientFactory, @NotNull TaskStateHolder context2) {
    super(context, session, leftDocument, rightLines, clientFactory, context2);
  }

  /**
   * @see ClientEnvironmentRunner#runInEnvironment(Labelled, Session, CharsetInfoProvider, FallbackHandler, ClientEnvironment)
   */

  @Override
  protected void runInEnvironment(Labelled labelled, Session session, CharsetInfoProvider leftDocument, FallbackHandler rightLines, @NotNull ClientEnvironment environment) throws IOException {

    // The path comes from Labelled.toPath, the same key PendingChangeScheduler debounces on. An
    // IOException from the writer propagates out of runInEnvironment.
    WorkingTreeWriter.write(Labelled.toPath(labelled), session, leftDocument, rightLines);
  }
}
