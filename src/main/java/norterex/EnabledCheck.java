package norterex;

/**
 * Tells whether a control or action is currently enabled.
 */
@FunctionalInterface
interface EnabledCheck
{
    boolean isEnabled();
}
