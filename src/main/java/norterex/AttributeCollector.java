package norterex;

/**
 * Receives the attribute assignments matching a path, the strongest first (deeper files and
 * later lines first). Returns false once it has what it needs, which ends the lookup.
 */
interface AttributeCollector {
    boolean accept(AttributeEntry attribute);
}
