/*
 * Sends Trilead SSH debug output to the "norterex.ssh.trilead" logger, which is fetched lazily
 * under a lock on this object.
 */
package com.miratra.norterex;

import com.trilead.ssh2.DebugLogger;

import norterex.LogFactory;
import norterex.Logger2;

class TrileadLogger implements DebugLogger {
  private Logger2 logger;
  final NorteRexLauncher startup;

  TrileadLogger(NorteRexLauncher startup) {
    this.startup = startup;
  }

  @Override
  public void log(int level, String className, String message) {
    final Logger2 target;
    synchronized (this) {
      if ( logger==null ) {
        logger = LogFactory.getLogger("norterex.ssh.trilead");
      }

      target = logger;
    }

    // Levels 10 and below go to error and higher ones to info. Each message is prefixed with its
    // class name, for example "Conn: closed".
    if ( level<=10 ) {
      target.error(className + ": " + message);
    } else {
      target.info(className + ": " + message);
    }
  }
}
