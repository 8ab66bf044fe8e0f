/*
 * Enabled only while the owning panel's gravatar box is selected; running it empties that panel's
 * avatar cache.
 */
package norterex;

class ClearCacheAction extends LoggingInit
{
  final GravatarOptionsPanel owner;

  ClearCacheAction( GravatarOptionsPanel owner, String name )
  {
    super( name );
    this.owner = owner;
  }

  @Override
  protected boolean isEnabled()
  {
    return owner.gravatarCheckBox.isSelected();
  }

  @Override
  protected void run()
  {
    owner.cache.clear();
  }

}
