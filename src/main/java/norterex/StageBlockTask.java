/*
 * Task that stages, for one file, the blocks described by the session, the left document and the
 * right lines. It runs inside a client environment that the base runner provides.
 */
package norterex;

import com.miratra.io.CharsetInfoProvider;
import com.miratra.io.FallbackHandler;
import org.jetbrains.annotations.NotNull;

final class StageBlockTask extends ClientEnvironmentRunner {

  public StageBlockTask(@NotNull Labelled context, @NotNull Session session, @NotNull CharsetInfoProvider leftDocument, @NotNull FallbackHandler rightLines, @NotNull ClientFactory clientFactory, @NotNull TaskStateHolder context2) {
    super(context, session, leftDocument, rightLines, clientFactory, context2);
  }

  /**
   * @see ClientEnvironmentRunner#runInEnvironment(Labelled, Session, CharsetInfoProvider, FallbackHandler, ClientEnvironment)
   */

  @Override
  protected void runInEnvironment(Labelled context, Session session, CharsetInfoProvider leftDocument, FallbackHandler rightLines, @NotNull ClientEnvironment environment) {

    StageBlockRequest action = new StageBlockRequest(session, leftDocument, rightLines);
    // The path comes from the context argument, not from the constructor's context2. The silent
    // monitor means no progress is shown for the staging command.
    StageBlockCommand.execute(context.getPath(), action, environment, ProgressMonitor2.SILENT);
  }
}
