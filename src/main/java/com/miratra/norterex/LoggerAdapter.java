/*
 * Lets code that expects an ExternalLogger write to a Logger2. Each level method forwards its
 * text, and for error also the throwable, unchanged to the method of the same name on the wrapped
 * log.
 */
package com.miratra.norterex;

import norterex.ExternalLogger;
import norterex.Logger2;

class LoggerAdapter implements ExternalLogger {
    final Logger2 log;

    final NorteRexLauncher owner;

    LoggerAdapter(NorteRexLauncher owner, Logger2 log) {
        this.owner = owner;
        this.log = log;
    }

    @Override
    public void debug(String text) {
        this.log.debug(text);
    }

    @Override
    public void info(String text) {
        this.log.info(text);
    }

    @Override
    public void error(String text) {
        this.log.error(text);
    }

    @Override
    public void error(String text, Throwable e) {
        this.log.error(text, e);
    }

    @Override
    public void trace(String text) {
        this.log.trace(text);
    }
}
