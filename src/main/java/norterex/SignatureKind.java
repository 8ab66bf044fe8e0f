package norterex;

/**
 * Whether a signable ref (a tag) carries a signature.
 */
public enum SignatureKind {
	signed,
	plain
}
