package norterex;

import org.tmatesoft.svn.core.ISVNCanceller;
import org.tmatesoft.svn.core.SVNCancelException;

/**
 * Cancels an SVNKit operation when the thread running it has been interrupted.
 */
final class SvnCancellerImpl implements ISVNCanceller {
  @Override
  public void checkCancelled() throws SVNCancelException {
    if (Thread.currentThread().isInterrupted()) {
      throw new SVNCancelException();
    }
  }
}
