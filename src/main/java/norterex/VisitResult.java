package norterex;

/**
 * What a {@link NodeWalkVisitor} wants done after entering a node: descend into its children,
 * skip the node entirely, or skip the children but still run the exit step.
 */
public enum VisitResult {
    RECURSE, SKIP, JUST_POST_VISIT
}
