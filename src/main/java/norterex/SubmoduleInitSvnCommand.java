/*
 * Command that creates a submodule URL configuration page and runs a SubmoduleInitSvnOperation.
 * setUp must run before execute or readResults, because it creates the operation. readResults
 * copies the operation's initialized, changed and result values into fields, which hold false,
 * false and null until then.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class SubmoduleInitSvnCommand extends AbstractCommand {
  private final boolean dryRun;
  private final Submodule submodule;
  private final Host host;
  private final Options options;
  private final Labelled repository;
  private boolean initialized;
  private boolean changed;
  private SvnUrl result;
  private SubmoduleInitSvnOperation operation;

  public SubmoduleInitSvnCommand( Labelled repository, boolean dryRun,
                                  @NotNull Submodule submodule, @NotNull Host host,
                                  @NotNull Options options, CommandContext context )
  {
    super( 268437616, "sgSubmoduleInitSvn", context );
    this.host = host;
    this.options = options;
    this.repository = repository;
    this.dryRun = dryRun;
    this.submodule = submodule;
    setFlags( CommandFlags.standard() );
  }

  @Override
  protected void setUp() {
    new ConfigureSubmoduleUrlPage( repository, submodule, this, host, options, getContext() );
    operation = new SubmoduleInitSvnOperation( this );
  }

  @Override
  protected void readResults() {
    initialized = operation.isInitialized();
    changed = operation.isChanged();
    result = operation.getResult();
  }

  public boolean isInitialized() {
    return initialized;
  }

  public boolean isChanged() {
    return changed;
  }

  public SvnUrl getResult() {
    return result;
  }

  public void execute( SvnUrl url, SvnUrl localPath, boolean recursive ) {
    // Every configure call receives the dryRun flag fixed at construction.
    operation.configure( url, localPath, dryRun, recursive );
    runOperation( operation );
  }
}
