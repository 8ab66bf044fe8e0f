package norterex;

import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

/**
 * Gives the credentials for SVN connections. {@link #DEFAULT} uses those Subversion keeps in its
 * configuration directory.
 */
public interface AuthProvider {
  AuthProvider DEFAULT = () -> SVNWCUtil.createDefaultAuthenticationManager();

  @NotNull
  ISVNAuthenticationManager createAuthenticationManager();
}
