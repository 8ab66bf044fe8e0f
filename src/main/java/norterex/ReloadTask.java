package norterex;

class ReloadTask extends LoggingInit
{
    final LogFilesPanel owner;
    final SkipCondition skipCondition;
    final TreeContext context;

    ReloadTask(final LogFilesPanel owner, SkipCondition skipCondition, TreeContext context)
    {
        this.owner = owner;
        this.skipCondition = skipCondition;
        this.context = context;
    }

    @Override
    protected void execute()
    {
        // Does nothing when the skip condition holds. Otherwise it refreshes the tree with STAGE
        // included.
        if (this.skipCondition.isSatisfied())
            return;

        this.context.getTree().include(ConfigKeys.STAGE).refresh();
    }
}
