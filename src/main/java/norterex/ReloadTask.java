package norterex;

class ReloadTask extends LoggingInit
{
    final LogFilesPanel owner;
    final SkipCondition skipCondition;
    final FileMenuSource context;

    ReloadTask(final LogFilesPanel owner, SkipCondition skipCondition, FileMenuSource context)
    {
        this.owner = owner;
        this.skipCondition = skipCondition;
        this.context = context;
    }

    @Override
    protected void execute()
    {
        // Does nothing when the skip condition holds. Otherwise it triggers the menu's STAGE
        // action.
        if (this.skipCondition.isSatisfied())
            return;

        this.context.getOwner().getAction(ConfigKeys.STAGE).trigger();
    }
}
