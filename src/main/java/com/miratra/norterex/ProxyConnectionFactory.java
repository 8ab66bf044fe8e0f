/*
 * Wraps another SVN HTTP connection factory and refuses connections to hosts that HostRestrictions
 * rejects. Allowed repositories and the send-all diff question go straight to the wrapped factory.
 */
package com.miratra.norterex;

import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNErrorMessage;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.internal.io.dav.http.IHTTPConnection;
import org.tmatesoft.svn.core.internal.io.dav.http.IHTTPConnectionFactory;
import org.tmatesoft.svn.core.io.SVNRepository;

import norterex.HostRestrictions;
import norterex.Pair2;

class ProxyConnectionFactory implements IHTTPConnectionFactory {
    final IHTTPConnectionFactory factory;

    final NorteRexLauncher owner;

    ProxyConnectionFactory(NorteRexLauncher owner, IHTTPConnectionFactory rawFactory) {
        this.owner = owner;
        this.factory = rawFactory;
    }

    @Override
    public IHTTPConnection createHTTPConnection(SVNRepository repository) throws SVNException {
        // The check runs on every connection request. A non-null pair means the host is refused:
        // its two strings, joined by one space, become the message of an SVNException with code
        // UNKNOWN, so no connection is created.
        Pair2 message = HostRestrictions.checkHost((repository.getLocation()).getHost());
        if (message != null) {
            throw new SVNException(SVNErrorMessage.create(SVNErrorCode.UNKNOWN, (String)message.getFirst() + " " + (String)message.getSecond()));
        }
        return this.factory.createHTTPConnection(repository);
    }

    @Override
    public boolean useSendAllForDiff(SVNRepository repository) throws SVNException {
        return this.factory.useSendAllForDiff(repository);
    }
}
