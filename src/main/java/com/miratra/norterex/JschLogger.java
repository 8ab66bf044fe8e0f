/*
 * Adapts JSch's Logger interface onto the application logger named "jsch". Each JSch level maps to
 * the matching Logger2 check or call, and the logger is fetched lazily on first use.
 */
package com.miratra.norterex;

import com.jcraft.jsch.Logger;

import norterex.LogFactory;
import norterex.Logger2;

class JschLogger implements Logger {
  private Logger2 logger;
  final NorteRexLauncher startup;

  JschLogger(NorteRexLauncher startup) {
    this.startup = startup;
  }

  @Override
  public boolean isEnabled(int level) {
    final Logger2 target = getLogger();
    if ( level==Logger.DEBUG ) {
      return target.isDebugEnabled();
    } else if ( level==Logger.INFO ) {
      return target.isInfoEnabled();
    } else if ( level==Logger.WARN ) {
      return target.isWarnEnabled();
    } else if ( level==Logger.ERROR ) {
      return target.isErrorEnabled();
    } else {
      // Any level other than DEBUG, INFO, WARN or ERROR, including FATAL and unknown values, maps
      // to fatal.
      return target.isFatalEnabled();
    }
  }

  @Override
  public void log(int level, String message) {
    final Logger2 target = getLogger();
    if ( level==Logger.DEBUG ) {
      target.debug(message);
    } else if ( level==Logger.INFO ) {
      target.info(message);
    } else if ( level==Logger.WARN ) {
      target.warn(message);
    } else if ( level==Logger.ERROR ) {
      target.error(message);
    } else {
      target.fatal(message);
    }
  }

  /**
   * Synchronized so that concurrent first calls fetch and store a single logger. Later calls
   * return the cached one.
   */
  private synchronized Logger2 getLogger() {
    if ( logger==null ) {
      logger = LogFactory.getLogger("jsch");
    }

    return logger;
  }
}
