/*
 * Holds the Git user name and email read from the system-level Git config, and writes them back
 * when they were incomplete. refresh must come before applyConfig. refresh clears both values,
 * reads them only when blockedRepositories is true, and records in loaded whether both were found.
 * Callers may then change the values through the setters. applyConfig writes the current values
 * only if that refresh left the identity incomplete. Both reading and writing locate the config
 * through the file system of the configured Git executable. A failure to load the config is
 * logged, and the values stay as they were.
 */
package norterex;

import java.io.IOException;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.ConfigConstants;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitUserConfig
{
  private static final Logger2 log = LogFactory.getLogger( "norterex.gitconfig" );

  @Nullable
  private String userName;
  @Nullable
  private String userEmail;

  /**
   * True only when the last refresh found both name and email; while it is true, applyConfig
   * writes nothing.
   */
  private boolean loaded;

  @Nullable
  public String getUserName()
  {
    return userName;
  }

  public void setUserName( @Nullable String userName )
  {
    this.userName = userName;
  }

  @Nullable
  public String getUserEmail()
  {
    return userEmail;
  }

  public void setUserEmail( @Nullable String userEmail )
  {
    this.userEmail = userEmail;
  }

  // returns true if the user identity is incomplete and has to be written by applyConfig
  public boolean refresh( @NotNull GitSettings config, boolean blockedRepositories )
  {
    // Resetting first means a refresh with blockedRepositories false ends with both values null,
    // loaded false, and a return value of false.
    userName = null;
    userEmail = null;
    loaded = false;

    if ( blockedRepositories )
    {
      readConfig( config );
    }

    // One missing key is enough: a name without an email leaves loaded false, so refresh returns
    // true when blockedRepositories is set.
    loaded = ((userName != null && userEmail != null));

    String oldUserName = this.userName;
    String oldUserEmail = this.userEmail;

    this.userName = oldUserName;
    this.userEmail = oldUserEmail;

    return blockedRepositories && !loaded;
  }

  /**
   * Writes whatever the setters left in the fields since refresh, not the values that were read;
   * with blockedRepositories false, or a complete identity, it does nothing.
   */
  public void applyConfig( @NotNull GitSettings config, boolean blockedRepositories )
  {
    if ( blockedRepositories && !loaded )
    {
      writeConfig( config );
    }
  }

  private void writeConfig( GitSettings config )
  {
    FileBasedConfig systemConfig;
    try
    {
      // A load failure is logged and the method returns before any key is touched, so nothing is
      // saved.
      systemConfig = RepoConfig.loadSystemConfigs( FileOps.detectFileSystem( config.getGitExecutable() ) );
    }
    catch ( IOException | ConfigInvalidException e )
    {
      log.error( "error loading user config", e );
      return;
    }

    // Each key is set or removed on its own, so clearing the email while keeping a name removes
    // only the email key.
    setOrUnset( ConfigConstants.CONFIG_USER_SECTION, ConfigConstants.CONFIG_KEY_NAME, userName, systemConfig );
    setOrUnset( ConfigConstants.CONFIG_USER_SECTION, ConfigConstants.CONFIG_KEY_EMAIL, userEmail, systemConfig );

    try
    {
      // A save failure is only logged; the ProductInfo update below still runs.
      systemConfig.save();
    }
    catch ( IOException e )
    {
      log.error( "error saving " + systemConfig.getFile(), e );
    }

    // The email also goes to ProductInfo, but only when it is non-null and a registration exists.
    if ( userEmail != null && ProductInfo.getRegistration() != null )
    {
      ProductInfo.setUserEmail( userEmail );
    }
  }

  /**
   * Values that PathUtils.isEmpty reports as empty remove the key rather than store an empty
   * string; the subsection is always null, so only the plain user section is touched.
   */
  private void setOrUnset( String section, String key, @Nullable String userName, FileBasedConfig systemConfig )
  {
    if ( PathUtils.isEmpty( userName ) )
    {
      systemConfig.unset( section, null, key );
    }
    else
    {
      systemConfig.setString( section, null, key, userName );
    }
  }

  private void readConfig( GitSettings config )
  {
    FileBasedConfig systemConfig;
    try
    {
      // If loading fails, both fields stay null from refresh, so the identity counts as
      // incomplete.
      systemConfig = RepoConfig.loadSystemConfigs( FileOps.detectFileSystem( config.getGitExecutable() ) );
    }
    catch ( IOException | ConfigInvalidException e )
    {
      log.error( "error loading user config", e );
      return;
    }
    userName = systemConfig.getString( ConfigConstants.CONFIG_USER_SECTION, null, ConfigConstants.CONFIG_KEY_NAME );
    userEmail = systemConfig.getString( ConfigConstants.CONFIG_USER_SECTION, null, ConfigConstants.CONFIG_KEY_EMAIL );
  }

}
