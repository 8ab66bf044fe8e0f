/*
 * Wraps another action: copies its name, mirrors each change to its Enabled property, and when run
 * executes the given Runnable before delegating to the source.
 */
package norterex;

class EnableSyncAction extends LoggingInit {
    private final LoggingInit source;
    private final Runnable action;

    public EnableSyncAction(final LoggingInit source, final Runnable action) {
        this.source = source;
        this.action = action;

        this.setName(source.getName());
        source.addPropertyListener((property) -> {
            if ("Enabled".equals(property))
                setEnabled(source.isEnabled());
        });
    }

    @Override
    protected void doAction() {
        action.run();

        source.execute();
    }
}
