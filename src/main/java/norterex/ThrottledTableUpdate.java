package norterex;

import org.eclipse.swt.widgets.Widget;

/**
 * Throttle whose flush asks the panel to refresh only while the load for the newest request is
 * still awaited. It then clears that marker and stamps lastUpdateMillis, from which LoadTreeTask
 * times its table update.
 */
class ThrottledTableUpdate extends Throttle
{
   final LogFilesPanel listener;
   final LogFileTableUpdater updater;

   ThrottledTableUpdate( LogFileTableUpdater updater, int delay, boolean isCleanRequired, Widget invoker, LogFilesPanel listener )
   {
      super( delay, isCleanRequired, invoker );

      this.updater = updater;
      this.listener = listener;
   }

   @Override
   protected void flush()
   {
      if( updater.activeRequestId < updater.requestId )
      {
         return;
      }

      updater.activeRequestId = 0;
      updater.lastUpdateMillis = System.currentTimeMillis();

      listener.requestRefresh();
   }
}
